/*
 * Lets a client ask the server to resend its army data. The empty record carries nothing, and
 * handle calls ArmyManager.syncTo for the sender.
 */
package net.norrivo.commandgrouping.network;

import net.norrivo.commandgrouping.server.ArmyManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2SRequestArmySyncPacket() implements CustomPacketPayload {

    public static final Type<C2SRequestArmySyncPacket> TYPE = ArmyNetwork.type("request_army_sync");
    /**
     * A unit codec writes zero bytes and always decodes to this single shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SRequestArmySyncPacket> STREAM_CODEC =
            StreamCodec.unit(new C2SRequestArmySyncPacket());

    @Override
    public Type<C2SRequestArmySyncPacket> type() {
        return TYPE;
    }

    public static void handle(C2SRequestArmySyncPacket packet, IPayloadContext context) {
        // The cast holds because this payload is registered play-to-server only.
        ArmyManager.syncTo((ServerPlayer) context.player());
    }
}
