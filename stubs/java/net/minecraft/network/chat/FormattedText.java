// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText: text without styling, only its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = of("");

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
