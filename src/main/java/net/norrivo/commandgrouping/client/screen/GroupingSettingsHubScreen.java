/*
 * Centred hub screen with two buttons: one opens the recruits group list for the player, and the
 * other asks the server for army data and opens ArmyListScreen. The panel behind the buttons is
 * drawn by hand as part of the background, and closing returns to the parent screen, which may be
 * null. The game keeps running while it is open.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.gui.group.RecruitsGroupListScreen;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SRequestArmySyncPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class GroupingSettingsHubScreen extends Screen {
    private static final Component TITLE = Component.translatable("command.commandgrouping.more");
    private static final Component GROUP_SETTINGS = Component.translatable("command.commandgrouping.group_settings");
    private static final Component MULTI_GROUP_SETTINGS = Component.translatable("command.commandgrouping.command_grouping_settings");
    private static final int PANEL_WIDTH = 168, PANEL_HEIGHT = 78, BUTTON_WIDTH = 140, BUTTON_HEIGHT = 20;

    @Nullable private final Screen parent;
    private final Player player;
    private int left, top;

    public GroupingSettingsHubScreen(@Nullable Screen parent, Player player) {
        super(TITLE); this.parent = parent; this.player = player;
    }

    @Override protected void init() {
        // Init reruns on each resize, so the panel stays centred.
        left = (this.width - PANEL_WIDTH) / 2; top = (this.height - PANEL_HEIGHT) / 2;
        int x = left + 14, y = top + 25;
        this.addRenderableWidget(new ExtendedButton(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, GROUP_SETTINGS,
                button -> minecraft.setScreen(new RecruitsGroupListScreen(player))));
        this.addRenderableWidget(new ExtendedButton(x, y + 23, BUTTON_WIDTH, BUTTON_HEIGHT, MULTI_GROUP_SETTINGS, button -> {
            // The request goes out before the list opens so that the server can send the army data
            // the list shows.
            ArmyNetwork.sendToServer(new C2SRequestArmySyncPacket());
            // Passes this screen as the parent so that closing the list comes back here.
            minecraft.setScreen(new ArmyListScreen(this));
        }));
    }

    /**
     * Drawing the panel in the background keeps it under the buttons added in init.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(graphics);
        renderPanel(graphics);
    }

    private void renderPanel(GuiGraphics graphics) {
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFFC6C6C6);
        // Light top and left edges and dark bottom and right edges, 2 px each, form a raised
        // bevel.
        graphics.fill(left, top, left + PANEL_WIDTH, top + 2, 0xFFFFFFFF);
        graphics.fill(left, top, left + 2, top + PANEL_HEIGHT, 0xFFFFFFFF);
        graphics.fill(left + PANEL_WIDTH - 2, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF000000);
        graphics.fill(left, top + PANEL_HEIGHT - 2, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF000000);
        String title = TITLE.getString();
        graphics.drawString(font, title, left + (PANEL_WIDTH - font.width(title)) / 2, top + 9, 0x404040, false);
    }

    /**
     * With a null parent, setScreen(null) closes the GUI and returns to the game.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
