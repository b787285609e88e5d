/*
 * Holds what a client command is aimed at: an army with its groups, or a single group on its own.
 * The private constructor makes the two factories the only way in, and each leaves the other
 * kind's field null.
 */
package net.norrivo.commandgrouping.client;

import com.talhanation.recruits.world.RecruitsGroup;

import java.util.List;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.army.Army;

public class CommandTarget {
    @Nullable
    private final Army army;
    private final List<RecruitsGroup> groups;
    @Nullable
    private final RecruitsGroup group;

    private CommandTarget(@Nullable Army army, List<RecruitsGroup> groups, @Nullable RecruitsGroup group) {
        this.army = army;
        this.groups = groups;
        this.group = group;
    }

    public static CommandTarget army(Army army, List<RecruitsGroup> groups) {
        return new CommandTarget(army, groups, null);
    }

    public static CommandTarget group(RecruitsGroup group) {
        // List.of() gives an empty immutable list, so getGroups never returns null for a
        // single-group target.
        return new CommandTarget(null, List.of(), group);
    }

    @Nullable
    public Army getArmy() {
        return this.army;
    }

    public List<RecruitsGroup> getGroups() {
        return this.groups;
    }

    @Nullable
    public RecruitsGroup getGroup() {
        return this.group;
    }
}
