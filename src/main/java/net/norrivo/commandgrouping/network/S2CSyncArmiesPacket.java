/*
 * Wraps a single CompoundTag for transfer to the client, where ArmyNetwork.register passes the tag
 * on to ClientPacketHandlers.updateArmies.
 */
package net.norrivo.commandgrouping.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: army data as a CompoundTag, handed to the client packet
 * handlers to update the armies shown on the client.
 */
public record S2CSyncArmiesPacket(CompoundTag tag) implements CustomPacketPayload {

    public static final Type<S2CSyncArmiesPacket> TYPE = ArmyNetwork.type("sync_armies");
    /**
     * Built on the plain ByteBuf codec for compound tags. map converts between the record and its
     * tag in each direction, so the tag is the whole payload.
     */
    public static final StreamCodec<ByteBuf, S2CSyncArmiesPacket> STREAM_CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(S2CSyncArmiesPacket::new, S2CSyncArmiesPacket::tag);

    @Override
    public Type<S2CSyncArmiesPacket> type() {
        return TYPE;
    }
}
