// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the members this mod and its host use; nothing is drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.gui.navigation.ScreenDirection;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    private static boolean shiftDown;
    private static boolean controlDown;

    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /**
     * Sets the size, drops every widget and lays the screen out again, with ScreenEvent.Init.Pre
     * before and ScreenEvent.Init.Post after; cancelling Pre skips init().
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setDragging(false);
        List<GuiEventListener> view = Collections.unmodifiableList(children);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, view, this::addEventWidget, this::removeWidget)).isCanceled())
            init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, view, this::addEventWidget, this::removeWidget));
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        narratables.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    /**
     * Used by ScreenEvent.Init listeners: the listener goes into every list whose type it has.
     */
    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.add(renderable);
        if (listener instanceof NarratableEntry narratable) narratables.add(narratable);
        children.add(listener);
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable) renderables.remove(listener);
        if (listener instanceof NarratableEntry) narratables.remove(listener);
        children.remove(listener);
        // Clearing focus is extra here; the game's removeWidget leaves a removed child focused.
        if (getFocused() == listener) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
        // Clearing focus is extra; the game only empties the three lists.
        setFocused(null);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public void tick() {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // A snapshot is iterated, so a renderable may change the list while drawing; the game
        // loops over the live list.
        for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Always the translucent fill, whereas the game draws a different background when no level
        // is loaded.
        renderTransparentBackground(graphics);
    }

    public void renderTransparentBackground(GuiGraphics graphics) {
        // A flat fill; the game draws a vertical gradient that darkens toward the bottom.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /**
     * Escape closes the screen when allowed; other keys go to the focused child first, and Tab
     * (Shift+Tab backwards, wrapping around) and the arrow keys then move focus.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        FocusNavigationEvent event = switch (keyCode) {
            case 258 -> new FocusNavigationEvent.TabNavigation(!hasShiftDown());
            case 262 -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.RIGHT);
            case 263 -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.LEFT);
            case 264 -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.DOWN);
            case 265 -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.UP);
            default -> null;
        };
        if (event == null) return false;
        ComponentPath path = nextFocusPath(event);
        if (path == null && event instanceof FocusNavigationEvent.TabNavigation) {
            setFocused(null);
            path = nextFocusPath(event);
        }
        if (path == null) return false;
        setFocused(null);
        path.applyFocus(true);
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    public static boolean hasControlDown() {
        return controlDown;
    }

    /**
     * Stand-in host hook: there is no keyboard to poll, so the host says which modifiers are held.
     */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public static void setControlDown(boolean down) {
        controlDown = down;
    }
}
