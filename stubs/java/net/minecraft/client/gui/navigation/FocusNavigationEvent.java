// Stand-in for Minecraft's net.minecraft.client.gui.navigation.FocusNavigationEvent: a Tab or arrow focus move.
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
    record TabNavigation(boolean forward) implements FocusNavigationEvent {
    }

    record ArrowNavigation(ScreenDirection direction) implements FocusNavigationEvent {
    }
}
