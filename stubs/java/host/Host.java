// Part of the stand-in host: does what NeoForge does for this mod in one JVM. It creates the mod with
// a real mod bus, registers the @EventBusSubscriber classes, fires the registration, level, player and
// tick events, and carries encoded payloads between the stand-in client and server.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.RecruitEvents;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norrivo.commandgrouping.CommandGrouping;

public final class Host {
    private static final String MOD_PACKAGE = "net/norrivo/commandgrouping/";
    private static final Deque<Runnable> PACKETS = new ArrayDeque<>();
    private static final List<TicketController> TICKET_CONTROLLERS = new ArrayList<>();
    private static boolean started;

    public static MinecraftServer server;
    public static ServerPlayer player;

    private Host() {
    }

    /** Loads the mod once per JVM, as the loader does at game start. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        IEventBus modBus = BusBuilder.builder().build();
        new CommandGrouping(modBus);
        for (Class<?> subscriber : subscribers())
            (listensOnModBus(subscriber) ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        modBus.post(new RegisterPayloadHandlersEvent());
        TICKET_CONTROLLERS.addAll(modBus.post(new RegisterTicketControllersEvent()).getControllers());
        modBus.post(new RegisterClientReloadListenersEvent());
        NetworkRegistry.setTransport((flow, id, data, target) -> PACKETS.add(() -> NetworkRegistry.receive(flow, id,
                data, context(flow == PacketFlow.SERVERBOUND ? player : Minecraft.getInstance().player, flow))));
    }

    /** Starts a world in the directory; with a player name, that player joins it on this client. */
    public static void startServer(Path worldDirectory, String playerName) {
        server = new MinecraftServer(worldDirectory);
        RecruitEvents.onServerStarted(server);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(server.overworld()));
        TICKET_CONTROLLERS.forEach(controller ->
                controller.callback().validateTickets(server.overworld(), new TicketHelper(new HashMap<>())));
        if (playerName == null)
            return;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(playerName.getBytes()), playerName);
        player = new ServerPlayer(server, server.overworld(), profile);
        player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(server.overworld());
        minecraft.player = new LocalPlayer(minecraft.level, profile);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        server.overworld().addFreshEntity(player);
        look(player.position().add(0.0D, 1.62D, 10.0D));
        flush();
    }

    /** Saves the world and shuts it down, logging the client out first. */
    public static void stopServer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.setScreen(null);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
            minecraft.player = null;
            minecraft.level = null;
        }
        save();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        RecruitEvents.onServerStopped();
        PACKETS.clear();
        server = null;
        player = null;
    }

    /** Saves the world as the server does: the level save event, then every saved data that changed. */
    public static void save() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Save(server.overworld()));
        server.overworld().getDataStorage().save();
    }

    /** One game tick: the server, then the client with its screen and one drawn frame. */
    public static void tick() {
        server.tick();
        flush();
        Minecraft minecraft = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (minecraft.screen != null)
            minecraft.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        flush();
        if (minecraft.player == null)
            return;
        Camera camera = new Camera();
        camera.setPosition(minecraft.player.getEyePosition());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), camera));
        GuiGraphics graphics = new GuiGraphics(minecraft.guiWidth(), minecraft.guiHeight());
        if (minecraft.screen != null)
            minecraft.screen.render(graphics, 0, 0, 1.0F);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        flush();
    }

    /** Delivers every payload sent so far, and the ones their handlers send in turn. */
    public static void flush() {
        while (!PACKETS.isEmpty())
            PACKETS.poll().run();
    }

    /** The ticket controllers the mod registered at start. */
    public static List<TicketController> ticketControllers() {
        return List.copyOf(TICKET_CONTROLLERS);
    }

    /** Turns both halves of the player toward a point, as moving the mouse does. */
    public static void look(Vec3 target) {
        player.lookAt(target);
        LocalPlayer local = Minecraft.getInstance().player;
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    private static IPayloadContext context(Player sender, PacketFlow flow) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }
        };
    }

    /** The mod's classes marked @EventBusSubscriber, found on the class path as the loader scans them. */
    private static List<Class<?>> subscribers() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        URI marker = loader.getResource(MOD_PACKAGE + "CommandGrouping.class").toURI();
        Path root = Path.of(marker).getParent();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = MOD_PACKAGE + root.relativize(file).toString().replace('\\', '/');
                // Mixin classes are never loaded as classes; the transformer reads them as bytes.
                if (!name.endsWith(".class") || name.startsWith(MOD_PACKAGE + "mixin/"))
                    continue;
                Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false, loader);
                if (type.isAnnotationPresent(EventBusSubscriber.class))
                    found.add(type);
            }
        }
        return found;
    }

    private static boolean listensOnModBus(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods())
            if (method.isAnnotationPresent(SubscribeEvent.class)
                    && IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]))
                return true;
        return false;
    }
}
