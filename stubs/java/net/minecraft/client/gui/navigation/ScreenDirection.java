// Stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenDirection: the four arrow-key directions.
package net.minecraft.client.gui.navigation;

public enum ScreenDirection {
    UP, DOWN, LEFT, RIGHT
}
