// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: an element that a screen can narrate.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }

    enum NarrationPriority {
        NONE, HOVERED, FOCUSED
    }
}
