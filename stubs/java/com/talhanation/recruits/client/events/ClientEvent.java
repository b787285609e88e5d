// Stand-in for the Recruits mod's ClientEvent: finds the entity under the local player's crosshair.
package com.talhanation.recruits.client.events;

import com.talhanation.recruits.CommandEvents;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ClientEvent {
    private ClientEvent() {
    }

    @Nullable
    public static Entity getEntityByLooking() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player == null ? null : CommandEvents.findLookedAtEntity(minecraft.player, 100.0D);
    }
}
