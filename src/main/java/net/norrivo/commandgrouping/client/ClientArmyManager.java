/*
 * Keeps the client's copy of the server's army list and answers group-to-army queries against it.
 * update() rebuilds the whole cache from one synced tag, and clear() empties it. The army list and
 * the id map are always changed together, so both describe the same set of armies. Group data is
 * not cached here: group lookups read the recruits ClientManager live, so results follow whatever
 * groups it currently holds.
 */
package net.norrivo.commandgrouping.client;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.norrivo.commandgrouping.army.Army;
import net.minecraft.nbt.CompoundTag;

public final class ClientArmyManager {
    /**
     * Keeps the order the server sent, which decides which army wins in getArmyForGroup.
     */
    private static final List<Army> ARMIES = new ArrayList<>();
    private static final Map<UUID, Army> ARMY_BY_ID = new LinkedHashMap<>();
    /**
     * The list tag's extra data, as returned by Army.copyAdditionalListData, stored alongside the
     * armies so screens can read it without re-parsing.
     */
    private static CompoundTag additionalData = new CompoundTag();

    private ClientArmyManager() {
    }

    /**
     * Replaces all cached state rather than merging, so armies missing from the tag disappear. If
     * two armies share an id, both stay in the list but the map keeps only the later one.
     */
    public static void update(CompoundTag tag) {
        additionalData = Army.copyAdditionalListData(tag);
        ARMIES.clear();
        ARMY_BY_ID.clear();

        for (Army army : Army.listFromNbt(tag)) {
            ARMIES.add(army);
            ARMY_BY_ID.put(army.getId(), army);
        }
    }

    public static CompoundTag getAdditionalData() {
        return additionalData;
    }

    public static List<Army> getArmies() {
        // Returns a copy, so callers can iterate while update() runs or change the list without
        // touching the cache.
        return new ArrayList<>(ARMIES);
    }

    public static Army getArmy(UUID id) {
        return ARMY_BY_ID.get(id);
    }

    public static RecruitsGroup getGroup(UUID groupId) {
        return ClientManager.getGroup(groupId);
    }

    public static List<RecruitsGroup> getGroups() {
        List<RecruitsGroup> groups = new ArrayList<>();
        for (RecruitsGroup group : ClientManager.groups) {
            if (!group.removed) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Offers groups that are not removed and are either in no army or already in armyId's army, so
     * one group can't be offered to two armies.
     */
    public static List<RecruitsGroup> getGroupsAvailableForArmy(UUID armyId) {
        List<RecruitsGroup> groups = new ArrayList<>();
        for (RecruitsGroup group : ClientManager.groups) {
            if (group.removed) {
                continue;
            }
            Army armyForGroup = getArmyForGroup(group.getUUID());
            if (armyForGroup == null || armyForGroup.getId().equals(armyId)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Scans in list order and returns the first army listing the group, or null when none does.
     */
    public static Army getArmyForGroup(UUID groupId) {
        for (Army army : ARMIES) {
            if (army.getGroupIds().contains(groupId)) {
                return army;
            }
        }

        return null;
    }

    public static List<RecruitsGroup> getAssignedGroups(Army army) {
        List<RecruitsGroup> groups = new ArrayList<>();
        // Skips ids for which getGroup returns null, so stale ids in an army never produce null
        // entries.
        for (UUID groupId : army.getGroupIds()) {
            RecruitsGroup group = getGroup(groupId);
            if (group != null) {
                groups.add(group);
            }
        }

        return groups;
    }

    public static List<RecruitsGroup> getUnassignedGroups() {
        List<RecruitsGroup> groups = new ArrayList<>();
        for (RecruitsGroup group : ClientManager.groups) {
            boolean assigned = false;
            for (Army army : ARMIES) {
                if (army.getGroupIds().contains(group.getUUID())) {
                    assigned = true;
                    break;
                }
            }

            // Removed groups are filtered only after the assignment scan, so an assigned removed
            // group is also excluded.
            if (!assigned && !group.removed) {
                groups.add(group);
            }
        }

        return groups;
    }

    public static void clear() {
        additionalData = new CompoundTag();
        ARMIES.clear();
        ARMY_BY_ID.clear();
    }
}
