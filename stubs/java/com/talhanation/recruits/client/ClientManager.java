// Stand-in for the Recruits mod's ClientManager: the client's copy of the local player's groups and its
// formation choice.
package com.talhanation.recruits.client;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

public final class ClientManager {
    public static List<RecruitsGroup> groups = new ArrayList<>();
    public static int formationSelection;

    private ClientManager() {
    }

    @Nullable
    public static RecruitsGroup getGroup(UUID id) {
        for (RecruitsGroup group : groups)
            if (group.getUUID().equals(id))
                return group;
        return null;
    }

    /**
     * Recruits asks its server for the player's groups; this stand-in shares the JVM with the
     * server, so it copies them through NBT, keeping each group's client-side disabled flag.
     */
    public static void updateGroups() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || RecruitEvents.recruitsGroupsManager == null)
            return;
        List<RecruitsGroup> updated = new ArrayList<>();
        for (RecruitsGroup group : RecruitEvents.recruitsGroupsManager.getPlayerGroups(minecraft.player.getUUID())) {
            RecruitsGroup copy = RecruitsGroup.fromNbt(group.toNbt());
            RecruitsGroup old = getGroup(copy.getUUID());
            copy.setDisabled(old != null && old.isDisabled());
            updated.add(copy);
        }
        groups = updated;
    }
}
