// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: something on a screen that takes mouse, key and focus input.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /**
     * These defaults exist only here; in the game setFocused and isFocused are abstract.
     */
    default void setFocused(boolean focused) {
    }

    default boolean isFocused() {
        return false;
    }

    default ScreenRectangle getRectangle() {
        return ScreenRectangle.empty();
    }

    default ComponentPath nextFocusPath(FocusNavigationEvent event) {
        return null;
    }
}
