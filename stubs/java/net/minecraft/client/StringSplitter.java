// Stand-in for Minecraft's net.minecraft.client.StringSplitter: text widths at the stand-in Font's 6 pixels per character.
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    public float stringWidth(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6.0F;
    }

    public float stringWidth(FormattedText text) {
        return stringWidth(text.getString());
    }

    public float stringWidth(FormattedCharSequence text) {
        return stringWidth(text.text());
    }
}
