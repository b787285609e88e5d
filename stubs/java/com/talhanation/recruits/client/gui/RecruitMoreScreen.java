// Stand-in for the Recruits mod's RecruitMoreScreen: the "more" menu whose group settings button opens
// the group list.
package com.talhanation.recruits.client.gui;

import com.talhanation.recruits.client.gui.group.RecruitsGroupListScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class RecruitMoreScreen extends Screen {
    private final Player player;

    public RecruitMoreScreen(Player player) {
        super(Component.translatable("gui.recruits.more_screen.title"));
        this.player = player;
    }

    @Override
    protected void init() {
        // This stub builds only the group settings button, while Recruits' more screen offers
        // further options.
        addRenderableWidget(new ExtendedButton(width / 2 - 65, height / 2 + 25, 130, 20,
                Component.translatable("gui.recruits.groups.settings"),
                button -> minecraft.setScreen(new RecruitsGroupListScreen(player))));
    }
}
