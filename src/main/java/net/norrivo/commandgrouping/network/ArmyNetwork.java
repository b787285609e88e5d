/*
 * Registers the mod's seven custom payloads with NeoForge and provides thin send helpers. Each
 * packet class builds its Type through type(), so every payload id shares the "commandgrouping"
 * namespace. register() binds each Type to its codec and its handler. The five client-to-server
 * payloads go to the packet's own static handle method, and the two server-to-client payloads go
 * to ClientPacketHandlers. register() takes the payload registration event, so it runs while that
 * event fires.
 */
package net.norrivo.commandgrouping.network;

import net.norrivo.commandgrouping.client.ClientPacketHandlers;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ArmyNetwork {

    /**
     * Version string handed to the registrar; all seven payloads below are registered under this one
     * value.
     */
    private static final String PROTOCOL = "20";

    private ArmyNetwork() {}

    /**
     * Package-private factory that packet classes use for their TYPE constants. Each path must be
     * unique, because two packets sharing a path would produce the same ResourceLocation id.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("commandgrouping", path));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // Server-bound payloads delegate straight to their class's handle method, which receives
        // both the decoded packet and the context that identifies the sender.
        registrar.playToServer(
                C2SManageArmyPacket.TYPE,
                C2SManageArmyPacket.STREAM_CODEC,
                (packet, context) -> C2SManageArmyPacket.handle(packet, context));
        registrar.playToServer(
                C2SRequestArmySyncPacket.TYPE,
                C2SRequestArmySyncPacket.STREAM_CODEC,
                (packet, context) -> C2SRequestArmySyncPacket.handle(packet, context));
        registrar.playToServer(
                C2SAdvancedFormationPacket.TYPE,
                C2SAdvancedFormationPacket.STREAM_CODEC,
                (packet, context) -> C2SAdvancedFormationPacket.handle(packet, context));
        registrar.playToServer(
                C2SGroupFormationPacket.TYPE,
                C2SGroupFormationPacket.STREAM_CODEC,
                (packet, context) -> C2SGroupFormationPacket.handle(packet, context));
        registrar.playToServer(
                C2SArmyOrderPacket.TYPE,
                C2SArmyOrderPacket.STREAM_CODEC,
                (packet, context) -> C2SArmyOrderPacket.handle(packet, context));

        // Client-bound handlers unpack the payload here rather than in the record. The sync packet
        // hands over only its tag, and the open-screen packet carries no data at all.
        registrar.playToClient(
                S2CSyncArmiesPacket.TYPE,
                S2CSyncArmiesPacket.STREAM_CODEC,
                (packet, context) -> ClientPacketHandlers.updateArmies(packet.tag()));
        registrar.playToClient(
                S2COpenArmyScreenPacket.TYPE,
                S2COpenArmyScreenPacket.STREAM_CODEC,
                (packet, context) -> ClientPacketHandlers.openArmyScreen());
    }

    public static void sendToServer(CustomPacketPayload message) {
        PacketDistributor.sendToServer(message);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload message) {
        PacketDistributor.sendToPlayer(player, message);
    }
}
