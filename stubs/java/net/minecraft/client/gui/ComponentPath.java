// Stand-in for Minecraft's net.minecraft.client.gui.ComponentPath: a chain from a container down to the listener that should get focus.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;

public interface ComponentPath {
    static ComponentPath leaf(GuiEventListener component) {
        return new Leaf(component);
    }

    static ComponentPath path(ContainerEventHandler container, ComponentPath childPath) {
        return new Path(container, childPath);
    }

    GuiEventListener component();

    /**
     * Focuses (or unfocuses) every step of the chain, outermost first.
     */
    void applyFocus(boolean focused);

    record Leaf(GuiEventListener component) implements ComponentPath {
        @Override
        public void applyFocus(boolean focused) {
            component.setFocused(focused);
        }
    }

    record Path(ContainerEventHandler component, ComponentPath childPath) implements ComponentPath {
        @Override
        public void applyFocus(boolean focused) {
            component.setFocused(focused ? childPath.component() : null);
            childPath.applyFocus(focused);
        }
    }
}
