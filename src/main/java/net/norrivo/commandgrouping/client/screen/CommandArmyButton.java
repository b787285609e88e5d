package net.norrivo.commandgrouping.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.norrivo.commandgrouping.army.Army;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

/**
 * Square 40x40 button for one army, showing a sprite background and the army icon centered by its
 * visible pixels. It also shows the name at the top and a bracketed count at the bottom, both at
 * 65% scale. The selected flag drives both the background sprite and the active state. Clicks are
 * accepted whether or not the button is active, so an unselected army can still be pressed through
 * the caller's OnPress.
 */
public class CommandArmyButton extends ExtendedButton {

    private static final int ICON_SIZE = 21;
    private static final float TEXT_SCALE = 0.65F;

    private final Army army;
    private final ResourceLocation image;
    private final int count;
    private final int size;
    private final boolean selected;

    public CommandArmyButton(Army army, ResourceLocation image, int count, int size, boolean selected,
                             int x, int y, Button.OnPress onPress) {
        super(x, y, 40, 40, Component.literal(army.getName()), onPress);
        this.army = army;
        this.image = image;
        this.count = count;
        this.size = size;
        this.selected = selected;
        // Only a selected button starts active; that state changes the sprite and text color, not
        // click handling.
        this.active = selected;
        this.setTooltip(Tooltip.create(Component.literal(army.getName())));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks are handled even when the button is inactive.
        if (visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            this.onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        // Bounds test without the active check, so inactive buttons still register hits.
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();

        // selected is passed as the enabled state, so an unselected button uses the disabled
        // sprite; hover or focus picks the highlighted variant.
        graphics.blitSprite(SPRITES.get(this.selected, this.isHoveredOrFocused()), getX(), getY(), getWidth(), getHeight());

        if (image != null) {
            // Resets the shader color to opaque white so no earlier tint carries onto the icon.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            ArmyIconRenderer.drawCentered(graphics, image,
                    getX() + width / 2.0F, getY() + height / 2.0F, ICON_SIZE);
        }

        String name = fitText(minecraft.font, army.getName());
        // Shows count/size only when a positive size differs from count; e.g. 3 of 5 gives [3/5],
        // 5 of 5 gives [5], and size 0 shows just the count.
        String countText = size > 0 && count != size
                ? count + "/" + size : Integer.toString(count);
        drawScaledCentered(graphics, minecraft.font, name, getY() + 3);
        drawScaledCentered(graphics, minecraft.font, "[" + countText + "]", getY() + 32);
    }

    private String fitText(Font font, String text) {
        // The budget is in unscaled font pixels: (40 - 6) / 0.65 truncates to 52, and longer names
        // are cut to leave room for the ellipsis.
        int maxWidth = (int) ((width - 6) / TEXT_SCALE);
        return font.width(text) <= maxWidth ? text
                : font.plainSubstrByWidth(text, maxWidth - font.width("\u2026")) + "\u2026";
    }

    private void drawScaledCentered(GuiGraphics graphics, Font font, String text, int y) {
        FormattedCharSequence visualText = Language.getInstance().getVisualOrder(FormattedText.of(text));
        // Drops the trailing 1-pixel glyph spacing before centering; e.g. a 41-pixel string counts
        // as 40, scales to 26 and starts 7 pixels in.
        float textWidth = Math.max(0.0F, font.getSplitter().stringWidth(visualText) - 1.0F);
        float x = getX() + (width - textWidth * TEXT_SCALE) / 2.0F;
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0F);
        // Drawn at the origin because position and scale are already in the pose.
        graphics.drawString(font, visualText, 0, 0, getFGColor(), false);
        graphics.pose().popPose();
    }
}
