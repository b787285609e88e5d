// Stand-in for the Recruits mod's RecruitEvents: holds the server's group manager while a server runs.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsGroupsManager;

import net.minecraft.server.MinecraftServer;

public final class RecruitEvents {
    public static RecruitsGroupsManager recruitsGroupsManager;

    private RecruitEvents() {
    }

    /** What Recruits does when a server starts: load that world's groups. */
    public static void onServerStarted(MinecraftServer server) {
        recruitsGroupsManager = RecruitsGroupsManager.get(server.overworld());
    }

    public static void onServerStopped() {
        recruitsGroupsManager = null;
    }
}
