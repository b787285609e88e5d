/*
 * Encodes one army-management request as an Action plus whatever fields that action needs. The
 * static factories fill unused fields with null, an empty name, no group ids and image 0, because
 * encode always writes every field. Nullable UUIDs travel behind presence flags. decode bounds the
 * name and the group count, and handle switches on the action to the matching ArmyManager call for
 * the sending player. Requests missing a required id are ignored.
 */
package net.norrivo.commandgrouping.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.norrivo.commandgrouping.server.ArmyManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from the client army screen to create/rename/delete armies and to add
 * or remove groups from them.
 */
public class C2SManageArmyPacket implements CustomPacketPayload {

    public static final Type<C2SManageArmyPacket> TYPE = ArmyNetwork.type("manage_army");
    public static final StreamCodec<FriendlyByteBuf, C2SManageArmyPacket> STREAM_CODEC =
            StreamCodec.ofMember(C2SManageArmyPacket::encode, C2SManageArmyPacket::decode);

    /**
     * Decode-side limit on the group id list. The constructor itself copies a list of any size.
     */
    private static final int MAX_GROUP_IDS = 1024;

    /**
     * writeEnum sends the ordinal, so the order of these constants is part of the wire format read
     * by both sides.
     */
    public enum Action {
        CREATE, RENAME, DELETE, ASSIGN_GROUP, REMOVE_GROUP, SAVE
    }

    private final Action action;
    private final UUID armyId;        // null for CREATE
    private final UUID groupId;       // null when not ASSIGN/REMOVE
    private final String name;
    /**
     * Used only by CREATE and SAVE; the other actions send it empty.
     */
    private final List<UUID> groupIds;
    /**
     * Forwarded unchanged to createArmy and saveArmy; the shorter constructors default it to 0.
     */
    private final int image;

    @Override
    public Type<C2SManageArmyPacket> type() {
        return TYPE;
    }

    public C2SManageArmyPacket(Action action,
            UUID armyId,
            UUID groupId,
            String name) {
        // Defaults to an empty group list and image 0.
        this(action, armyId, groupId, name, List.of(), 0);
    }

    public C2SManageArmyPacket(Action action,
            UUID armyId,
            UUID groupId,
            String name,
            Collection<UUID> groupIds) {
        this(action, armyId, groupId, name, groupIds, 0);
    }

    public C2SManageArmyPacket(Action action,
            UUID armyId,
            UUID groupId,
            String name,
            Collection<UUID> groupIds,
            int image) {
        this.action = action;
        this.armyId = armyId;
        this.groupId = groupId;
        this.name = name;
        // Copies the caller's collection as is, with no deduplication. A null collection throws.
        this.groupIds = new ArrayList<>(groupIds);
        this.image = image;
    }

    public static C2SManageArmyPacket create(String name) {
        return new C2SManageArmyPacket(Action.CREATE, null, null, name);
    }

    public static C2SManageArmyPacket create(String name, Collection<UUID> groupIds) {
        return new C2SManageArmyPacket(Action.CREATE, null, null, name, groupIds);
    }

    public static C2SManageArmyPacket create(String name, Collection<UUID> groupIds, int image) {
        return new C2SManageArmyPacket(Action.CREATE, null, null, name, groupIds, image);
    }

    public static C2SManageArmyPacket rename(UUID armyId, String name) {
        return new C2SManageArmyPacket(Action.RENAME, armyId, null, name);
    }

    public static C2SManageArmyPacket save(UUID armyId, String name, Collection<UUID> groupIds) {
        return new C2SManageArmyPacket(Action.SAVE, armyId, null, name, groupIds);
    }

    public static C2SManageArmyPacket save(UUID armyId, String name, Collection<UUID> groupIds, int image) {
        return new C2SManageArmyPacket(Action.SAVE, armyId, null, name, groupIds, image);
    }

    public static C2SManageArmyPacket delete(UUID armyId) {
        // An empty name is passed instead of null because encode writes the name unconditionally.
        return new C2SManageArmyPacket(Action.DELETE, armyId, null, "");
    }

    public static C2SManageArmyPacket assign(UUID armyId, UUID groupId) {
        return new C2SManageArmyPacket(Action.ASSIGN_GROUP, armyId, groupId, "");
    }

    public static C2SManageArmyPacket remove(UUID armyId, UUID groupId) {
        return new C2SManageArmyPacket(Action.REMOVE_GROUP, armyId, groupId, "");
    }

    public static void encode(C2SManageArmyPacket packet, FriendlyByteBuf buf) {
        buf.writeEnum(packet.action);
        // A presence flag precedes each nullable UUID, so decode reads the UUID only when the flag
        // is true.
        buf.writeBoolean(packet.armyId != null);
        if (packet.armyId != null)
            buf.writeUUID(packet.armyId);
        buf.writeBoolean(packet.groupId != null);
        if (packet.groupId != null)
            buf.writeUUID(packet.groupId);
        // A name over 64 characters fails encoding, and decode reads the name with the same limit.
        buf.writeUtf(packet.name, 64);
        buf.writeVarInt(packet.groupIds.size());
        for (UUID id : packet.groupIds)
            buf.writeUUID(id);
        // image is written even for actions that ignore it, so decode always has a trailing varint
        // to read.
        buf.writeVarInt(packet.image);
    }

    public static C2SManageArmyPacket decode(FriendlyByteBuf buf) {
        Action action = buf.readEnum(Action.class);
        UUID armyId = buf.readBoolean() ? buf.readUUID() : null;
        UUID groupId = buf.readBoolean() ? buf.readUUID() : null;
        String name = buf.readUtf(64);
        int groupCount = buf.readVarInt();
        // Counts from 0 to 1024 are accepted. The check comes before allocation, so a negative or
        // oversized count never sizes the list.
        if (groupCount < 0 || groupCount > MAX_GROUP_IDS) {
            throw new DecoderException("Invalid army group count: " + groupCount);
        }
        List<UUID> groupIds = new ArrayList<>(groupCount);
        for (int i = 0; i < groupCount; i++) {
            groupIds.add(buf.readUUID());
        }
        int image = buf.readVarInt();
        return new C2SManageArmyPacket(action, armyId, groupId, name, groupIds, image);
    }

    public static void handle(C2SManageArmyPacket packet, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        // CREATE needs no armyId. Every other branch does nothing when its required ids are null,
        // so a request missing them has no effect instead of throwing.
        switch (packet.action) {
            case CREATE:
                ArmyManager.createArmy(player, packet.name, packet.groupIds, packet.image);
                break;
            case RENAME:
                if (packet.armyId != null)
                    ArmyManager.renameArmy(player, packet.armyId, packet.name);
                break;
            case DELETE:
                if (packet.armyId != null)
                    ArmyManager.deleteArmy(player, packet.armyId);
                break;
            case ASSIGN_GROUP:
                // groupId is consulted only by ASSIGN_GROUP and REMOVE_GROUP.
                if (packet.armyId != null && packet.groupId != null)
                    ArmyManager.assignGroup(player, packet.armyId, packet.groupId);
                break;
            case REMOVE_GROUP:
                if (packet.armyId != null && packet.groupId != null)
                    ArmyManager.removeGroup(player, packet.armyId, packet.groupId);
                break;
            case SAVE:
                // SAVE forwards name, group list and image together, whereas RENAME forwards only
                // the name.
                if (packet.armyId != null)
                    ArmyManager.saveArmy(player, packet.armyId, packet.name, packet.groupIds, packet.image);
                break;
        }
    }
}
