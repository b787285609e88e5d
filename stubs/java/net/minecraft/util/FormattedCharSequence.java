// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: carries the plain text that would be drawn.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = of("");

    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
