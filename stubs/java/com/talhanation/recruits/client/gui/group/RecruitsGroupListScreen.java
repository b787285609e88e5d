// Stand-in for the Recruits mod's RecruitsGroupListScreen: lists the player's groups with their sizes.
package com.talhanation.recruits.client.gui.group;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsGroup;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class RecruitsGroupListScreen extends Screen {
    private final Player player;

    public RecruitsGroupListScreen(Player player) {
        super(Component.translatable("gui.recruits.groups.title"));
        this.player = player;
    }

    @Override
    protected void init() {
        ClientManager.updateGroups();
        int y = 30;
        for (RecruitsGroup group : ClientManager.groups) {
            // Pressing a group button does nothing in this stub, while Recruits' list lets a group
            // be opened for editing.
            addRenderableWidget(new ExtendedButton(width / 2 - 80, y, 160, 20,
                    Component.literal(group.getName() + " (" + group.getSize() + ")"), button -> {}));
            y += 22;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
    }
}
