/*
 * Empty server-to-client signal. It has no handle method of its own, because ArmyNetwork.register
 * binds it directly to ClientPacketHandlers.openArmyScreen.
 */
package net.norrivo.commandgrouping.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: triggers opening the army-management screen on the client.
 */
public record S2COpenArmyScreenPacket() implements CustomPacketPayload {

    public static final Type<S2COpenArmyScreenPacket> TYPE = ArmyNetwork.type("open_army_screen");
    /**
     * Encodes to zero bytes, and every decode returns this same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, S2COpenArmyScreenPacket> STREAM_CODEC =
            StreamCodec.unit(new S2COpenArmyScreenPacket());

    @Override
    public Type<S2COpenArmyScreenPacket> type() {
        return TYPE;
    }
}
