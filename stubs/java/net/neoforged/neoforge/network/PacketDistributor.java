// Stand-in for NeoForge's PacketDistributor: sends payloads over the host's connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Only these two targets exist here; NeoForge also sends to all players, a dimension or trackers.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.SERVERBOUND, payload, null);
        for (CustomPacketPayload extra : payloads)
            NetworkRegistry.send(PacketFlow.SERVERBOUND, extra, null);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(PacketFlow.CLIENTBOUND, payload, player);
        for (CustomPacketPayload extra : payloads)
            NetworkRegistry.send(PacketFlow.CLIENTBOUND, extra, player);
    }
}
