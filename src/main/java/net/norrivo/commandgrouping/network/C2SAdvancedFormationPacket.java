/*
 * Carries a client's order to lay out selected groups in a formation: either a preset
 * AdvancedFormation, or a named CustomFormation sent as packed slots. The public constructors make
 * exactly one of the two non-null. encode marks which one with a leading varint: the preset's
 * ordinal, or -1 followed by the custom name and slots. decode reverses that layout field for
 * field and rejects unknown presets, malformed custom data and out-of-range group counts. handle
 * then passes the result to AdvancedFormationDispatcher for the sending player.
 */
package net.norrivo.commandgrouping.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.norrivo.commandgrouping.server.AdvancedFormationDispatcher;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SAdvancedFormationPacket implements CustomPacketPayload {

    public static final Type<C2SAdvancedFormationPacket> TYPE = ArmyNetwork.type("advanced_formation");
    public static final StreamCodec<FriendlyByteBuf, C2SAdvancedFormationPacket> STREAM_CODEC =
            StreamCodec.ofMember(C2SAdvancedFormationPacket::encode, C2SAdvancedFormationPacket::decode);

    /**
     * Upper bound on group ids per packet. It is enforced both when the constructor builds the
     * list and when decode reads a count.
     */
    private static final int MAX_GROUPS = 64;

    private final AdvancedFormation formation;
    private final CustomFormation customFormation;
    private final List<UUID> groupIds;
    private final Vec3 target;
    private final Vec3 lineEnd;
    private final boolean tight;
    private final boolean hold;

    @Override
    public Type<C2SAdvancedFormationPacket> type() {
        return TYPE;
    }

    public C2SAdvancedFormationPacket(AdvancedFormation formation,
            Collection<UUID> groupIds,
            Vec3 target,
            Vec3 lineEnd,
            boolean tight,
            boolean hold) {
        this(Objects.requireNonNull(formation), null, groupIds, target, lineEnd, tight, hold);
    }

    public C2SAdvancedFormationPacket(CustomFormation formation,
            Collection<UUID> groupIds,
            Vec3 target,
            Vec3 lineEnd,
            boolean tight,
            boolean hold) {
        this(null, Objects.requireNonNull(formation), groupIds, target, lineEnd, tight, hold);
    }

    /**
     * Shared by both public constructors and by decode. It is not checked itself, so callers
     * supply exactly one non-null formation kind.
     */
    private C2SAdvancedFormationPacket(AdvancedFormation formation,
            CustomFormation customFormation,
            Collection<UUID> groupIds,
            Vec3 target,
            Vec3 lineEnd,
            boolean tight,
            boolean hold) {
        this.formation = formation;
        this.customFormation = customFormation;
        this.groupIds = new ArrayList<>();
        // LinkedHashSet drops duplicate ids while keeping first-seen order, then the loop keeps at
        // most MAX_GROUPS of them. For example, 70 ids with 2 repeats leave 68 distinct ones, and
        // only the first 64 are kept. A null collection throws here.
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

    public static void encode(C2SAdvancedFormationPacket packet, FriendlyByteBuf buf) {
        // -1 is the marker decode checks for the custom branch, so the custom name and slot array
        // follow only in that case.
        buf.writeVarInt(packet.formation == null ? -1 : packet.formation.ordinal());
        if (packet.customFormation != null) {
            // A name longer than 32 characters fails to encode, and decode reads the name with the
            // same limit.
            buf.writeUtf(packet.customFormation.name(), CustomFormation.MAX_NAME_LENGTH);
            buf.writeVarIntArray(packet.customFormation.packedSlots());
        }
        buf.writeVarInt(packet.groupIds.size());
        for (UUID groupId : packet.groupIds) {
            buf.writeUUID(groupId);
        }
        // target is written unconditionally and must be non-null. lineEnd is optional, so a
        // presence flag precedes its three coordinates.
        buf.writeDouble(packet.target.x);
        buf.writeDouble(packet.target.y);
        buf.writeDouble(packet.target.z);
        buf.writeBoolean(packet.lineEnd != null);
        if (packet.lineEnd != null) {
            buf.writeDouble(packet.lineEnd.x);
            buf.writeDouble(packet.lineEnd.y);
            buf.writeDouble(packet.lineEnd.z);
        }
        buf.writeBoolean(packet.tight);
        buf.writeBoolean(packet.hold);
    }

    public static C2SAdvancedFormationPacket decode(FriendlyByteBuf buf) {
        int preset = buf.readVarInt();
        AdvancedFormation formation = AdvancedFormation.fromNetworkId(preset);
        CustomFormation custom = null;
        // Only the -1 marker selects the custom branch. Any other id must resolve to a preset, or
        // the packet is rejected.
        if (preset == -1) {
            String name = buf.readUtf(CustomFormation.MAX_NAME_LENGTH);
            // The slot array may hold at most one entry per grid cell, which is 63; a longer array
            // fails the read.
            int[] slots = buf.readVarIntArray(CustomFormation.MAX_SLOTS);
            try {
                custom = CustomFormation.fromPackedSlots(name, slots);
            } catch (IllegalArgumentException exception) {
                // Rewrapping as DecoderException makes an invalid custom formation fail packet
                // decoding, the same way the other checks here fail.
                throw new DecoderException("Invalid custom formation", exception);
            }
        } else if (formation == null) {
            throw new DecoderException("Unknown advanced formation");
        }
        int groupCount = buf.readVarInt();
        // The count is checked before the list is sized, so a negative or oversized value never
        // drives the allocation or the read loop. A count of 0 is accepted.
        if (groupCount < 0 || groupCount > MAX_GROUPS) {
            throw new DecoderException("Invalid advanced formation group count: " + groupCount);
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
        // Arguments are evaluated left to right, so the first readBoolean yields tight and the
        // second yields hold, matching encode's order.
        return new C2SAdvancedFormationPacket(formation, custom, groupIds, target, lineEnd, buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(C2SAdvancedFormationPacket packet, IPayloadContext context) {
        // The cast relies on this payload being registered play-to-server only, so the context
        // player is the sender.
        ServerPlayer player = (ServerPlayer) context.player();
        if (packet.customFormation != null) {
            boolean placed = AdvancedFormationDispatcher.deployCustom(player,
                    packet.customFormation,
                    packet.groupIds,
                    packet.target,
                    packet.lineEnd,
                    packet.tight,
                    packet.hold);
            // Only the custom path reports failure here: deployCustom returns whether the
            // formation was placed, and on false the player sees a translatable action-bar
            // message. The preset call's outcome is not checked.
            if (!placed) {
                player.displayClientMessage(Component.translatable("formation.commandgrouping.cannot_deploy"), true);
            }
        } else {
            AdvancedFormationDispatcher.deploy(player,
                    packet.formation,
                    packet.groupIds,
                    packet.target,
                    packet.lineEnd,
                    packet.tight,
                    packet.hold);
        }
    }
}
