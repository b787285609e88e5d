/*
 * Builds the client's ordered list of command targets: each army with at least one visible
 * assigned group, followed by those groups when the army is expanded, then every visible group not
 * already listed under an army. Expansion state lives in a static set that toggleArmyExpanded
 * flips and every later call reads. getSelectedGroupIds rebuilds that list and flattens it into
 * distinct enabled group ids in display order.
 */
package net.norrivo.commandgrouping.client;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.norrivo.commandgrouping.army.Army;

public final class CommandTargetOrder {
    /**
     * Holds ids of armies currently shown expanded; an absent id means collapsed.
     */
    private static final Set<UUID> EXPANDED_ARMIES = new HashSet<>();

    private CommandTargetOrder() {
    }

    public static List<CommandTarget> getOrderedTargets() {
        List<CommandTarget> targets = new ArrayList<>();
        // Filled even for collapsed armies, so their groups are not repeated in the unassigned
        // tail below.
        Set<UUID> displayedAssignedGroups = new HashSet<>();
        for (Army army : ClientArmyManager.getArmies()) {
            List<RecruitsGroup> visibleArmyGroups = new ArrayList<>();
            for (RecruitsGroup group : ClientArmyManager.getAssignedGroups(army)) {
                if (isVisibleCommandGroup(group)) {
                    visibleArmyGroups.add(group);
                    displayedAssignedGroups.add(group.getUUID());
                }
            }
            // An army whose groups are all hidden gets no row.
            if (visibleArmyGroups.isEmpty()) {
                continue;
            }

            targets.add(CommandTarget.army(army, visibleArmyGroups));
            if (!isArmyExpanded(army.getId())) {
                continue;
            }

            for (RecruitsGroup group : visibleArmyGroups) {
                targets.add(CommandTarget.group(group));
            }
        }

        for (RecruitsGroup group : getVisibleCommandGroups()) {
            if (!displayedAssignedGroups.contains(group.getUUID())) {
                targets.add(CommandTarget.group(group));
            }
        }

        return targets;
    }

    public static List<UUID> getSelectedGroupIds() {
        Set<UUID> groupIds = new LinkedHashSet<>();
        for (CommandTarget target : getOrderedTargets()) {
            // Army rows add all their enabled groups, so a collapsed army still selects its
            // groups; expanded armies add them again as group rows, and the LinkedHashSet drops
            // those duplicates while keeping first-seen order.
            if (target.getArmy() != null) {
                for (RecruitsGroup group : target.getGroups()) {
                    if (!group.isDisabled()) {
                        groupIds.add(group.getUUID());
                    }
                }
            }

            RecruitsGroup group = target.getGroup();
            if (group != null && !group.isDisabled()) {
                groupIds.add(group.getUUID());
            }
        }
        return new ArrayList<>(groupIds);
    }

    public static boolean isArmyExpanded(UUID armyId) {
        return EXPANDED_ARMIES.contains(armyId);
    }

    public static void toggleArmyExpanded(UUID armyId) {
        // remove returns false when the id was absent, so one call adds it and the next removes
        // it.
        if (!EXPANDED_ARMIES.remove(armyId)) {
            EXPANDED_ARMIES.add(armyId);
        }
    }

    private static List<RecruitsGroup> getVisibleCommandGroups() {
        List<RecruitsGroup> groups = new ArrayList<>();
        // No group data yet yields an empty list.
        if (ClientManager.groups == null) {
            return groups;
        }

        for (RecruitsGroup group : ClientManager.groups) {
            if (isVisibleCommandGroup(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static boolean isVisibleCommandGroup(RecruitsGroup group) {
        // Hides removed groups and groups with a count of zero.
        return group != null && !group.removed && group.getCount() != 0;
    }
}
