/*
 * Carries one army order from client to server: the army's UUID, an order type, and the same set
 * of parameters for every order type. STREAM_CODEC ties encode and decode together, and decode
 * must read fields in exactly the order encode writes them. targetId and blockPos may be null and
 * are each sent behind a presence flag; every other field is always written. handle passes the
 * sending player and every field unchanged to ArmyOrderDispatcher.dispatch.
 */
package net.norrivo.commandgrouping.network;

import java.util.UUID;

import net.norrivo.commandgrouping.army.ArmyOrderType;
import net.norrivo.commandgrouping.server.ArmyOrderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SArmyOrderPacket implements CustomPacketPayload {

    public static final Type<C2SArmyOrderPacket> TYPE = ArmyNetwork.type("army_order");
    /**
     * ofMember takes an encoder shaped (value, buffer) and a decoder shaped (buffer) -> value,
     * matching the static encode and decode below.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SArmyOrderPacket> STREAM_CODEC =
            StreamCodec.ofMember(C2SArmyOrderPacket::encode, C2SArmyOrderPacket::decode);

    private final UUID armyId;
    private final ArmyOrderType type;

    private final int intValue;
    private final boolean boolValue;
    private final UUID targetId;

    private final BlockPos blockPos;
    private final int formation;
    private final boolean tight;
    private final boolean hold;

    public C2SArmyOrderPacket(
            UUID armyId,
            ArmyOrderType type,
            int intValue,
            boolean boolValue,
            UUID targetId,
            BlockPos blockPos,
            int formation,
            boolean tight,
            boolean hold
    ) {
        this.armyId = armyId;
        this.type = type;
        this.intValue = intValue;
        this.boolValue = boolValue;
        this.targetId = targetId;
        this.blockPos = blockPos;
        this.formation = formation;
        this.tight = tight;
        this.hold = hold;
    }

    public static void encode(C2SArmyOrderPacket packet, FriendlyByteBuf buf) {
        buf.writeUUID(packet.armyId);
        // writeEnum sends the constant's ordinal, so ArmyOrderType must list its constants in the
        // same order on client and server.
        buf.writeEnum(packet.type);

        buf.writeInt(packet.intValue);
        buf.writeBoolean(packet.boolValue);

        // A boolean flag comes before the optional UUID: a null targetId costs one false byte and
        // no UUID, and decode reads the flag first to decide whether to read the UUID.
        buf.writeBoolean(packet.targetId != null);
        if (packet.targetId != null) {
            buf.writeUUID(packet.targetId);
        }

        buf.writeBoolean(packet.blockPos != null);
        if (packet.blockPos != null) {
            buf.writeBlockPos(packet.blockPos);
        }

        buf.writeInt(packet.formation);
        buf.writeBoolean(packet.tight);
        buf.writeBoolean(packet.hold);
    }

    /**
     * Reads in the same order encode writes; any mismatch shifts every later field and corrupts
     * the whole order.
     */
    public static C2SArmyOrderPacket decode(FriendlyByteBuf buf) {
        UUID armyId = buf.readUUID();
        ArmyOrderType type = buf.readEnum(ArmyOrderType.class);

        int intValue = buf.readInt();
        boolean boolValue = buf.readBoolean();

        UUID targetId = null;
        if (buf.readBoolean()) {
            targetId = buf.readUUID();
        }

        BlockPos blockPos = null;
        if (buf.readBoolean()) {
            blockPos = buf.readBlockPos();
        }

        int formation = buf.readInt();
        boolean tight = buf.readBoolean();
        boolean hold = buf.readBoolean();

        return new C2SArmyOrderPacket(
                armyId,
                type,
                intValue,
                boolValue,
                targetId,
                blockPos,
                formation,
                tight,
                hold
        );
    }

    @Override
    public Type<C2SArmyOrderPacket> type() {
        return TYPE;
    }

    /**
     * No check or conversion happens here; every field, including the null optionals, reaches the
     * dispatcher exactly as decoded.
     */
    public static void handle(C2SArmyOrderPacket packet, IPayloadContext context) {
        // The cast holds because this payload is registered play-to-server only; the handler
        // already runs on the main server thread.
        ArmyOrderDispatcher.dispatch(
                (ServerPlayer) context.player(),
                packet.armyId,
                packet.type,
                packet.intValue,
                packet.boolValue,
                packet.targetId,
                packet.blockPos,
                packet.formation,
                packet.tight,
                packet.hold
        );
    }
}
