// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType: the kinds of narration text.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
