// Stand-in for the Recruits mod's MovementCategory: the command screen's formation choice and its tight
// and hold toggles.
package com.talhanation.recruits.client.gui.commandscreen;

import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class MovementCategory {
    public void createButtons(CommandScreen screen, int centerX, int centerY, List<RecruitsGroup> groups,
            Player player) {
        // The groups and player arguments go unused, and a formation button only records the
        // choice, while Recruits also sends the order for the selected groups.
        CommandScreen.Formation[] formations = CommandScreen.Formation.values();
        int start = centerX - formations.length * 25;
        for (int i = 0; i < formations.length; i++) {
            CommandScreen.Formation formation = formations[i];
            screen.addRenderableWidget(new ExtendedButton(start + i * 50, centerY + 20, 48, 20,
                    Component.literal(formation.name()),
                    button -> screen.setFormation(formation)));
        }
        screen.addRenderableWidget(new ExtendedButton(centerX - 95, centerY + 45, 90, 20,
                Component.literal(CommandScreen.tightFormation ? "Tight: On" : "Tight: Off"), button -> {
                    CommandScreen.tightFormation = !CommandScreen.tightFormation;
                    button.setMessage(Component.literal(CommandScreen.tightFormation ? "Tight: On" : "Tight: Off"));
                }));
        screen.addRenderableWidget(new ExtendedButton(centerX + 5, centerY + 45, 90, 20,
                Component.literal(CommandScreen.holdFormation ? "Hold: On" : "Hold: Off"), button -> {
                    CommandScreen.holdFormation = !CommandScreen.holdFormation;
                    button.setMessage(Component.literal(CommandScreen.holdFormation ? "Hold: On" : "Hold: Off"));
                }));
    }
}
