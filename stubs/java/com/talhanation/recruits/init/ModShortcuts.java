// Stand-in for the Recruits mod's ModShortcuts: the key that opens the command screen.
package com.talhanation.recruits.init;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ModShortcuts {
    public static final KeyMapping COMMAND_SCREEN_KEY =
            new KeyMapping("key.recruits.command_screen_key", GLFW.GLFW_KEY_R, "category.recruits");

    private ModShortcuts() {
    }
}
