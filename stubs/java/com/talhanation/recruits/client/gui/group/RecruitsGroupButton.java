// Stand-in for the Recruits mod's RecruitsGroupButton: the command screen's button for one group.
package com.talhanation.recruits.client.gui.group;

import com.talhanation.recruits.world.RecruitsGroup;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class RecruitsGroupButton extends ExtendedButton {
    private final RecruitsGroup group;

    public RecruitsGroupButton(RecruitsGroup group, int x, int y, int width, int height, Component message,
            Button.OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.group = group;
    }

    public RecruitsGroup getGroup() {
        return group;
    }
}
