/*
 * Mod entry point that connects NeoForge events to the army code. The constructor registers
 * network setup and a chunk ticket controller on the mod bus, and registers this instance on the
 * game bus so its annotated handlers run. On the server, joining players are passed to
 * ArmyManager.syncTo and each level save calls ArmyManager.pruneAll. Server shutdown clears
 * ArmyManager's clientless cache.
 */
package net.norrivo.commandgrouping;

import java.util.List;

import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.server.ArmyManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CommandGrouping.MOD_ID)
public class CommandGrouping {
    public static final String MOD_ID = "commandgrouping";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public CommandGrouping(IEventBus modBus) {
        modBus.addListener(ArmyNetwork::register);
        modBus.addListener(this::registerTicketControllers);
        // Without this registration none of the @SubscribeEvent methods below would be called,
        // because they listen on the game bus rather than the mod bus.
        NeoForge.EVENT_BUS.register(this);
    }

    private void registerTicketControllers(RegisterTicketControllersEvent event) {
        if (!ModList.get().isLoaded("generaladdon")) {
            // Drops every entity-bound ticket left over from a previous session when the level loads.
            event.register(new TicketController(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "default"),
                    (level, tickets) -> List.copyOf(tickets.getEntityTickets().keySet()).forEach(tickets::removeAllTickets)));
        }
    }

    @SubscribeEvent
    public void onPlayerJoin(EntityJoinLevelEvent event) {
        // The event also fires for non-player entities and on the client, so only server players
        // are synced. It fires again on respawn or dimension change, not just on first login.
        if (event.getEntity() instanceof ServerPlayer player) {
            ArmyManager.syncTo(player);
        }
    }

    @SubscribeEvent
    public void onLevelSave(LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ArmyManager.pruneAll(level);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ArmyManager.clearClientlessCache();
    }
}
