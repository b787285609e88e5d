// Stand-in for Minecraft's net.minecraft.client.gui.components.events.ContainerEventHandler: a listener that routes input to its children and tracks which one has focus.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.gui.navigation.ScreenDirection;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    GuiEventListener getFocused();

    void setFocused(GuiEventListener listener);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean isFocused() {
        return getFocused() != null;
    }

    @Override
    default void setFocused(boolean focused) {
        if (!focused) setFocused((GuiEventListener) null);
    }

    @Override
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returns right after the first child that handles the click, so a click that rebuilds the
        // children does not break the loop; a child removed by its own click is not focused.
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                if (children().contains(child)) setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) setDragging(false);
        GuiEventListener focused = getFocused();
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        GuiEventListener focused = getFocused();
        return focused != null && isDragging() && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children())
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return false;
    }

    @Override
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean charTyped(char codePoint, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /**
     * Asks the focused child first, so nested containers move within themselves; otherwise Tab
     * walks the children in list order (no wrapping) and an arrow picks the nearest child in that
     * direction. Only children that accept focus (a non-null path of their own) count.
     */
    @Override
    default ComponentPath nextFocusPath(FocusNavigationEvent event) {
        GuiEventListener current = getFocused();
        if (current != null) {
            ComponentPath inner = current.nextFocusPath(event);
            if (inner != null) return ComponentPath.path(this, inner);
        }
        List<? extends GuiEventListener> list = children();
        if (event instanceof FocusNavigationEvent.TabNavigation tab) {
            int index = current == null ? -1 : list.indexOf(current);
            int step = tab.forward() ? 1 : -1;
            int i = index < 0 ? (tab.forward() ? 0 : list.size() - 1) : index + step;
            for (; i >= 0 && i < list.size(); i += step) {
                ComponentPath path = list.get(i).nextFocusPath(event);
                if (path != null) return ComponentPath.path(this, path);
            }
            return null;
        }
        if (event instanceof FocusNavigationEvent.ArrowNavigation arrow) {
            ScreenRectangle from = current == null ? null : current.getRectangle();
            ComponentPath best = null;
            long[] bestKey = null;
            for (GuiEventListener child : list) {
                if (child == current) continue;
                long[] key = arrowKey(from, child.getRectangle(), arrow.direction());
                if (key == null || (bestKey != null && compare(key, bestKey) >= 0)) continue;
                ComponentPath path = child.nextFocusPath(event);
                if (path != null) { best = path; bestKey = key; }
            }
            return best == null ? null : ComponentPath.path(this, best);
        }
        return null;
    }

    /**
     * Sort key for arrow navigation, smaller is better, or null when the rectangle's centre is not
     * beyond the start's centre in that direction. From a focused child: overlap on the cross axis
     * first, then the gap along the direction, then the cross-axis centre offset. With nothing
     * focused: the first rectangle met coming in from the opposite edge.
     */
    private static long[] arrowKey(ScreenRectangle from, ScreenRectangle to, ScreenDirection direction) {
        boolean horizontal = direction == ScreenDirection.LEFT || direction == ScreenDirection.RIGHT;
        boolean positive = direction == ScreenDirection.RIGHT || direction == ScreenDirection.DOWN;
        int toStart = horizontal ? to.left() : to.top(), toEnd = horizontal ? to.right() : to.bottom();
        int toCrossStart = horizontal ? to.top() : to.left(), toCrossEnd = horizontal ? to.bottom() : to.right();
        if (from == null) return new long[] {positive ? toStart : -toEnd, toCrossStart};
        int fromStart = horizontal ? from.left() : from.top(), fromEnd = horizontal ? from.right() : from.bottom();
        int fromCrossStart = horizontal ? from.top() : from.left(), fromCrossEnd = horizontal ? from.bottom() : from.right();
        long centreDelta = (long) (toStart + toEnd) - (fromStart + fromEnd);
        if (positive ? centreDelta <= 0 : centreDelta >= 0) return null;
        long gap = Math.max(0, positive ? toStart - fromEnd : fromStart - toEnd);
        boolean overlaps = toCrossStart < fromCrossEnd && fromCrossStart < toCrossEnd;
        long crossOffset = Math.abs((long) (toCrossStart + toCrossEnd) - (fromCrossStart + fromCrossEnd));
        return new long[] {overlaps ? 0 : 1, gap, crossOffset};
    }

    private static int compare(long[] a, long[] b) {
        for (int i = 0; i < a.length; i++) if (a[i] != b[i]) return Long.compare(a[i], b[i]);
        return 0;
    }
}
