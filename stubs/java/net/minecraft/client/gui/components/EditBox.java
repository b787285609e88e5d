// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field that keeps its value, typed characters and Backspace for real; the cursor is always at the end and nothing is drawn.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /**
     * Appends the allowed characters of text, as far as the length limit leaves room.
     */
    public void insertText(String text) {
        // Always appends at the end; the game inserts at the cursor and replaces any selected
        // text.
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) kept.append(c);
        int room = Math.max(0, maxLength - value.length());
        if (kept.length() > room) kept.setLength(room);
        changeValue(value + kept);
    }

    private void changeValue(String next) {
        // Skipping the responder for an unchanged value differs from the game, which calls it on
        // every set or insert.
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(next);
    }

    private static boolean allowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowed(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled; the game also moves the cursor, deletes forward, selects text
        // and uses the clipboard.
        if (!canConsumeInput() || keyCode != 259) return false;
        if (!value.isEmpty()) changeValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button) || !clicked(mouseX, mouseY)) return false;
        setFocused(true);
        return true;
    }

    @Override
    protected MutableComponent createNarrationMessage() {
        return getMessage().copy().append(": ").append(value);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused())
            graphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0x707070);
        else graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, textColor);
    }
}
