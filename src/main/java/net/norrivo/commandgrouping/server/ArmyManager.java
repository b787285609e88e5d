/*
 * Keeps each player's armies, which are named sets of recruit group UUIDs, in the shared
 * ArmySavedData, and resolves names and ids against the recruits group manager. Mutators other
 * than createArmy look the army up through getOwnedArmy, so a player can only change armies they
 * own. They then change it, mark the saved data dirty and call syncTo, which prunes the player's
 * armies and sends them to that player's client. Group assignment is kept exclusive per owner:
 * setArmyGroups and assignGroup strip a group from the owner's other armies, and prune drops
 * duplicates. When the group manager is null, group lookups return empty and pruning is skipped.
 */
package net.norrivo.commandgrouping.server;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;
import com.talhanation.recruits.world.RecruitsGroupsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyEvents;
import net.norrivo.commandgrouping.army.ArmyIcons;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.S2CSyncArmiesPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

public final class ArmyManager {
    private ArmyManager() {
    }

    public static void clearClientlessCache() {
    }

    /**
     * Prunes first so stale or duplicated group ids are dropped before copying, unless the group
     * manager is null, in which case prune does nothing. The list holds army.copy() results rather
     * than the stored instances.
     */
    public static List<Army> getArmies(ServerLevel level, UUID owner) {
        prune(level, owner);
        List<Army> result = new ArrayList<>();
        for (Army army : ArmySavedData.get(level).getAllArmies()) {
            if (army.getOwner().equals(owner)) {
                result.add(army.copy());
            }
        }
        return result;
    }

    /**
     * Tries three matches in order and returns the stored instance, not a copy. First it looks for
     * an owned army whose id equals the parsed UUID, then for a case-insensitive full name match,
     * then for the first owned name starting with the lowercased input in saved-data order. For
     * example, "al" finds "Alpha" when no army is named "al".
     */
    public static Optional<Army> findArmy(ServerLevel level, UUID owner, String idOrName) {
        ArmySavedData data = ArmySavedData.get(level);
        UUID id = parseUuid(idOrName);
        if (id != null) {
            Army army = data.getArmy(id);
            if (army != null && army.getOwner().equals(owner)) {
                return Optional.of(army);
            }
        }

        String normalized = idOrName.toLowerCase(Locale.ROOT);
        for (Army army : data.getAllArmies()) {
            if (army.getOwner().equals(owner) && army.getName().equalsIgnoreCase(normalized)) {
                return Optional.of(army);
            }
        }
        // The prefix pass only runs when no full name matched, so an exact name wins over an
        // earlier army whose name merely starts with it.
        for (Army army : data.getAllArmies()) {
            if (army.getOwner().equals(owner) && army.getName().toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return Optional.of(army);
            }
        }
        return Optional.empty();
    }

    /**
     * Uses the same three-step lookup as findArmy but for recruit groups: a UUID through getGroup
     * with an ownership check, then the manager's by-name lookup, then the first of the player's
     * groups whose lowercased name starts with the lowercased input.
     */
    public static Optional<RecruitsGroup> findGroup(ServerPlayer player, String idOrName) {
        UUID id = parseUuid(idOrName);
        if (id != null && RecruitEvents.recruitsGroupsManager != null) {
            RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getGroup(id);
            if (group != null && group.getPlayerUUID().equals(player.getUUID())) {
                return Optional.of(group);
            }
        }
        // A UUID string that fails the ownership check still falls through to the name passes
        // below, while a null manager ends the search with no match.
        if (RecruitEvents.recruitsGroupsManager == null) {
            return Optional.empty();
        }

        RecruitsGroup exact = RecruitEvents.recruitsGroupsManager.getPlayersGroupByName(player, idOrName);
        if (exact != null && exact.getPlayerUUID().equals(player.getUUID())) {
            return Optional.of(exact);
        }

        String normalized = idOrName.toLowerCase(Locale.ROOT);
        for (RecruitsGroup group : RecruitEvents.recruitsGroupsManager.getPlayerGroups(player)) {
            if (group.getName().toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return Optional.of(group);
            }
        }
        return Optional.empty();
    }

    /**
     * Creates an army with no groups; putArmy already marks the data dirty, so only the sync
     * remains.
     */
    public static Army createArmy(ServerPlayer player, String name) {
        String cleanName = sanitizeName(name);
        Army army = new Army(cleanName, player.getUUID());
        ArmySavedData.get(player.serverLevel()).putArmy(army);
        syncTo(player);
        return army;
    }

    public static Army createArmy(ServerPlayer player, String name, Collection<UUID> groupIds) {
        return createArmy(player, name, groupIds, 0);
    }

    /**
     * setArmyGroups never marks the data dirty, so setDirty follows it. An image index out of
     * range is stored as 0.
     */
    public static Army createArmy(ServerPlayer player, String name, Collection<UUID> groupIds, int image) {
        String cleanName = sanitizeName(name);
        Army army = new Army(cleanName, player.getUUID());
        army.setImage(sanitizeImage(image));
        ArmySavedData data = ArmySavedData.get(player.serverLevel());
        data.putArmy(army);
        setArmyGroups(player, army, groupIds);
        data.setDirty();
        syncTo(player);
        return army;
    }

    /**
     * Returns false without changes when the army is missing or owned by someone else. The name
     * goes through sanitizeName, so a blank name becomes the default and a long one is cut to 32
     * characters.
     */
    public static boolean renameArmy(ServerPlayer player, UUID armyId, String name) {
        Army army = getOwnedArmy(player, armyId);
        if (army == null) {
            return false;
        }
        army.setName(sanitizeName(name));
        ArmySavedData.get(player.serverLevel()).setDirty();
        syncTo(player);
        return true;
    }

    public static boolean saveArmy(ServerPlayer player, UUID armyId, String name, Collection<UUID> groupIds) {
        return saveArmy(player, armyId, name, groupIds, 0);
    }

    /**
     * Replaces the army's whole group set with the validated groupIds rather than adding to it. A
     * groupId that is not owned, or whose resolved group sits in another army, is dropped silently
     * while the call still returns true.
     */
    public static boolean saveArmy(ServerPlayer player, UUID armyId, String name,
                                   Collection<UUID> groupIds, int image) {
        Army army = getOwnedArmy(player, armyId);
        if (army == null) {
            return false;
        }
        army.setName(sanitizeName(name));
        army.setImage(sanitizeImage(image));
        setArmyGroups(player, army, groupIds);
        ArmySavedData.get(player.serverLevel()).setDirty();
        syncTo(player);
        return true;
    }

    public static boolean deleteArmy(ServerPlayer player, UUID armyId) {
        Army army = getOwnedArmy(player, armyId);
        if (army == null) {
            return false;
        }
        // The Removing event is posted while the army is still in saved data, so listeners can
        // read it before it is gone.
        NeoForge.EVENT_BUS.post(new ArmyEvents.Removing(player, army));
        ArmySavedData.get(player.serverLevel()).removeArmy(army.getId());
        syncTo(player);
        return true;
    }

    /**
     * Moves one group into the army. The id is resolved and checked by getAssignableGroupId, then
     * the resolved id is removed from every other army of this player, so the group ends up in
     * only this one of the owner's armies.
     */
    public static boolean assignGroup(ServerPlayer player, UUID armyId, UUID groupId) {
        Army army = getOwnedArmy(player, armyId);
        if (army == null) {
            return false;
        }
        UUID resolvedGroup = getAssignableGroupId(player, army, groupId);
        if (resolvedGroup == null) {
            return false;
        }

        ArmySavedData data = ArmySavedData.get(player.serverLevel());
        for (Army ownerArmy : data.getAllArmies()) {
            if (ownerArmy.getOwner().equals(player.getUUID()) && !ownerArmy.getId().equals(army.getId())) {
                ownerArmy.removeGroup(resolvedGroup);
            }
        }
        army.addGroup(resolvedGroup);
        data.setDirty();
        syncTo(player);
        return true;
    }

    public static boolean removeGroup(ServerPlayer player, UUID armyId, UUID groupId) {
        Army army = getOwnedArmy(player, armyId);
        if (army == null) {
            return false;
        }
        // The raw id is removed with no resolving or ownership check, so an id that no longer maps
        // to any group can still be cleared.
        army.removeGroup(groupId);
        ArmySavedData.get(player.serverLevel()).setDirty();
        syncTo(player);
        return true;
    }

    @Nullable
    public static Army getOwnedArmyForGroup(ServerPlayer player, UUID groupId) {
        if (groupId == null) {
            return null;
        }
        for (Army army : ArmySavedData.get(player.serverLevel()).getAllArmies()) {
            if (army.getOwner().equals(player.getUUID()) && army.getGroupIds().contains(groupId)) {
                return army;
            }
        }
        return null;
    }

    @Nullable
    public static AbstractRecruitEntity getOwnedRecruit(ServerPlayer player, UUID recruitId) {
        if (recruitId == null) {
            return null;
        }
        // Only entities loaded in the player's own level are found, and the recruit must name this
        // player as owner.
        if (player.serverLevel().getEntity(recruitId) instanceof AbstractRecruitEntity recruit
                && player.getUUID().equals(recruit.getOwnerUUID())) {
            return recruit;
        }
        return null;
    }

    @Nullable
    private static UUID getAssignableGroupId(ServerPlayer player, Army army, UUID groupId) {
        RecruitsGroup group = getOwnedGroup(player, groupId);
        if (group == null) {
            return null;
        }
        UUID resolved = group.getUUID();
        if (!resolved.equals(groupId)) {
            Army current = getOwnedArmyForGroup(player, resolved);
            if (current != null && !current.getId().equals(army.getId())) {
                return null;
            }
        }
        return resolved;
    }

    private static void setArmyGroups(ServerPlayer player, Army army, Collection<UUID> groupIds) {
        // All ids are validated before any other army changes. The LinkedHashSet keeps the
        // caller's order and drops repeats; for example, ids A, B, A with B not owned yield [A].
        LinkedHashSet<UUID> validGroups = new LinkedHashSet<>();
        for (UUID groupId : groupIds) {
            UUID resolved = getAssignableGroupId(player, army, groupId);
            if (resolved != null) {
                validGroups.add(resolved);
            }
        }
        ArmySavedData data = ArmySavedData.get(player.serverLevel());
        // Stripping the chosen groups from the owner's other armies keeps each group in one army.
        // No dirty mark is made here.
        for (Army ownerArmy : data.getAllArmies()) {
            if (ownerArmy.getOwner().equals(player.getUUID()) && !ownerArmy.getId().equals(army.getId())) {
                for (UUID groupId : validGroups) {
                    ownerArmy.removeGroup(groupId);
                }
            }
        }
        army.setGroups(validGroups);
    }

    @Nullable
    public static Army getOwnedArmy(ServerPlayer player, UUID armyId) {
        Army army = ArmySavedData.get(player.serverLevel()).getArmy(armyId);
        return army != null && army.getOwner().equals(player.getUUID()) ? army : null;
    }

    @Nullable
    public static RecruitsGroup getOwnedGroup(ServerPlayer player, UUID groupId) {
        if (RecruitEvents.recruitsGroupsManager == null || groupId == null) {
            return null;
        }
        // The id goes through resolveGroup first, so the returned group's UUID can differ from
        // groupId.
        UUID resolved = RecruitEvents.recruitsGroupsManager.resolveGroup(groupId);
        RecruitsGroup group = RecruitEvents.recruitsGroupsManager.getGroup(resolved);
        return group != null && group.getPlayerUUID().equals(player.getUUID()) ? group : null;
    }

    /**
     * Builds a set of resolved UUIDs for owned groups in stored order, leaving the army unchanged.
     * Two stored ids that resolve to the same group collapse into one entry.
     */
    public static LinkedHashSet<UUID> getValidGroupIds(ServerPlayer player, Army army) {
        LinkedHashSet<UUID> result = new LinkedHashSet<>();
        for (UUID groupId : army.getGroupIds()) {
            RecruitsGroup group = getOwnedGroup(player, groupId);
            if (group != null) {
                result.add(group.getUUID());
            }
        }
        return result;
    }

    public static void syncTo(ServerPlayer player) {
        List<Army> armies = getArmies(player.serverLevel(), player.getUUID());
        CompoundTag tag = new CompoundTag();
        // Listeners write into the tag before the army list is merged in, so keys written by
        // Army.listToNbt take precedence over the same keys set by listeners.
        NeoForge.EVENT_BUS.post(new ArmyEvents.Sync(player, armies, tag));
        tag.merge(Army.listToNbt(armies));

        ArmyNetwork.sendToPlayer(player, new S2CSyncArmiesPacket(tag));
    }

    public static void pruneAll(ServerLevel level) {
        // A null owner makes prune cover every army in the saved data.
        prune(level, null);
    }

    /**
     * Rewrites the group sets of the selected armies in saved-data order. A group is dropped when
     * it is missing or owned by another player. It is also dropped when it is stored under an id
     * other than its resolved UUID while the same owner already holds that resolved UUID, or when
     * an earlier army has already claimed it. For example, if armies X then Y both hold group G, X
     * keeps G and Y loses it.
     */
    private static void prune(ServerLevel level, @Nullable UUID owner) {
        RecruitsGroupsManager groups = RecruitEvents.recruitsGroupsManager;
        if (groups == null) {
            return;
        }

        ArmySavedData data = ArmySavedData.get(level);
        List<Army> armies = data.getAllArmies().stream()
                .filter(army -> owner == null || army.getOwner().equals(owner))
                .toList();
        // assignedByOwner is built from the original sets before any rewrite, so the alias check
        // sees every stored id of an owner, including ids dropped later.
        Map<UUID, Set<UUID>> assignedByOwner = new HashMap<>();
        for (Army army : armies) {
            assignedByOwner.computeIfAbsent(army.getOwner(), ignored -> new HashSet<>()).addAll(army.getGroupIds());
        }
        Set<UUID> claimed = new HashSet<>();

        for (Army army : armies) {
            Set<UUID> original = army.getGroupIds();
            Set<UUID> valid = new LinkedHashSet<>();
            for (UUID groupId : original) {
                RecruitsGroup group = groups.getGroup(groupId);
                if (group == null || !army.getOwner().equals(group.getPlayerUUID())) {
                    continue;
                }
                UUID resolved = group.getUUID();
                if (!resolved.equals(groupId) && assignedByOwner.get(army.getOwner()).contains(resolved)) {
                    continue;
                }
                if (claimed.add(resolved)) {
                    valid.add(resolved);
                }
            }
            // Set equality ignores order, so a change in order alone does not mark the data dirty.
            if (!valid.equals(original)) {
                army.setGroups(valid);
                data.setDirty();
            }
        }
    }

    private static String sanitizeName(String name) {
        // Trims first, so a string of spaces yields the default; a 40-character name keeps its
        // first 32 characters.
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            return "New Grouping";
        }
        return clean.length() > 32 ? clean.substring(0, 32) : clean;
    }

    private static int sanitizeImage(int image) {
        // Any index outside 0 to ArmyIcons.size() minus one falls back to 0; with five icons, both
        // 5 and -1 become 0.
        return image >= 0 && image < ArmyIcons.size() ? image : 0;
    }

    @Nullable
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static Component describeArmy(Army army) {
        // For example, an army named Alpha with three stored ids reads "Alpha (3 groups)". The
        // count covers stored ids, which prune may not have cleaned yet.
        return Component.literal(army.getName() + " (" + army.getGroupIds().size() + " groups)");
    }
}
