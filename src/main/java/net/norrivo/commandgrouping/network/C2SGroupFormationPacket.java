/*
 * Carries a client's request to arrange up to 64 groups in a NativeGroupFormation at a target
 * point, with an optional line end and two flags. The constructor deduplicates and caps the group
 * ids. encode writes the formation id, the ids, the target, the optional lineEnd and the flags in
 * that order. decode reads them back under the same bounds, and handle passes everything to
 * GroupFormationDispatcher for the sending player.
 */
package net.norrivo.commandgrouping.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.norrivo.commandgrouping.formation.NativeGroupFormation;
import net.norrivo.commandgrouping.server.GroupFormationDispatcher;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SGroupFormationPacket implements CustomPacketPayload {

    public static final Type<C2SGroupFormationPacket> TYPE = ArmyNetwork.type("group_formation");
    public static final StreamCodec<FriendlyByteBuf, C2SGroupFormationPacket> STREAM_CODEC =
            StreamCodec.ofMember(C2SGroupFormationPacket::encode, C2SGroupFormationPacket::decode);

    private static final int MAX_GROUPS = 64;

    private final NativeGroupFormation formation;
    private final List<UUID> groupIds;
    private final Vec3 target;
    private final Vec3 lineEnd;
    private final boolean tight;
    private final boolean hold;

    @Override
    public Type<C2SGroupFormationPacket> type() {
        return TYPE;
    }

    /**
     * formation and target are not null-checked here, but encode dereferences both, so a null in
     * either fails when the packet is sent.
     */
    public C2SGroupFormationPacket(NativeGroupFormation formation,
            Collection<UUID> groupIds,
            Vec3 target,
            Vec3 lineEnd,
            boolean tight,
            boolean hold) {
        this.formation = formation;
        this.groupIds = new ArrayList<>();
        // Duplicates are removed in first-seen order, then only the first MAX_GROUPS ids are kept.
        // For example, 80 distinct ids shrink to 64.
        for (UUID groupId : new LinkedHashSet<>(groupIds)) {
            if (this.groupIds.size() >= MAX_GROUPS)
                break;
            this.groupIds.add(groupId);
        }
        this.target = target;
        this.lineEnd = lineEnd;
        this.tight = tight;
        this.hold = hold;
    }

    public static void encode(C2SGroupFormationPacket packet, FriendlyByteBuf buf) {
        // encode writes the ordinal while decode maps it back through fromNetworkId, so the two
        // numberings must agree.
        buf.writeVarInt(packet.formation.ordinal());
        buf.writeVarInt(packet.groupIds.size());
        for (UUID groupId : packet.groupIds) {
            buf.writeUUID(groupId);
        }
        buf.writeDouble(packet.target.x);
        buf.writeDouble(packet.target.y);
        buf.writeDouble(packet.target.z);
        // A presence flag lets lineEnd be null; the three coordinates follow only when the flag is
        // true.
        buf.writeBoolean(packet.lineEnd != null);
        if (packet.lineEnd != null) {
            buf.writeDouble(packet.lineEnd.x);
            buf.writeDouble(packet.lineEnd.y);
            buf.writeDouble(packet.lineEnd.z);
        }
        buf.writeBoolean(packet.tight);
        buf.writeBoolean(packet.hold);
    }

    public static C2SGroupFormationPacket decode(FriendlyByteBuf buf) {
        NativeGroupFormation formation = NativeGroupFormation.fromNetworkId(buf.readVarInt());
        // An id with no matching formation rejects the whole packet.
        if (formation == null)
            throw new DecoderException("Unknown group formation");
        int groupCount = buf.readVarInt();
        // The bounds check runs before allocation: a count of 65 or -1 is rejected, while 0 is
        // allowed and yields an empty list.
        if (groupCount < 0 || groupCount > MAX_GROUPS) {
            throw new DecoderException("Invalid group formation group count: " + groupCount);
        }
        List<UUID> groupIds = new ArrayList<>(groupCount);
        for (int i = 0; i < groupCount; i++) {
            groupIds.add(buf.readUUID());
        }
        Vec3 target = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 lineEnd = null;
        if (buf.readBoolean()) {
            lineEnd = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
        // The two trailing readBoolean calls evaluate left to right, giving tight and then hold,
        // as encoded.
        return new C2SGroupFormationPacket(formation,
                groupIds,
                target,
                lineEnd,
                buf.readBoolean(),
                buf.readBoolean());
    }

    public static void handle(C2SGroupFormationPacket packet, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        // lineEnd reaches the dispatcher as null when the client sent none.
        GroupFormationDispatcher.deploy(player,
                packet.formation,
                packet.groupIds,
                packet.target,
                packet.lineEnd,
                packet.tight,
                packet.hold);
    }
}
