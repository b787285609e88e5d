// Stand-in for the Recruits mod's CommandScreen: a row of group buttons with a manage button, the
// movement category's formation buttons and the command help labels. The native formation order is
// only remembered here, since the Recruits server half is not present.
package com.talhanation.recruits.client.gui;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.client.gui.commandscreen.MovementCategory;
import com.talhanation.recruits.client.gui.group.RecruitsGroupButton;
import com.talhanation.recruits.client.gui.group.RecruitsGroupListScreen;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class CommandScreen extends Screen {
    public static Formation formation = Formation.NONE;
    public static boolean tightFormation;
    public static boolean holdFormation;

    public final Player player;
    private final MovementCategory movementCategory = new MovementCategory();
    private List<RecruitsGroupButton> groupButtons = new ArrayList<>();

    public CommandScreen(Player player) {
        super(Component.translatable("gui.recruits.command.title"));
        this.player = player;
    }

    @Override
    protected void init() {
        ClientManager.updateGroups();
        setButtons();
    }

    private void setButtons() {
        clearWidgets();
        groupButtons = new ArrayList<>();
        int centerX = width / 2;
        int centerY = height / 2;
        List<RecruitsGroup> groups = ClientManager.groups;
        for (int index = 0; index < groups.size(); index++)
            createRecruitsGroupButton(groups.get(index), index, centerX, centerY);
        createManageGroupsButton(groups.size(), centerX, centerY);
        // Only the movement category is built, and its buttons change only client-side state,
        // while Recruits' screen has further command categories whose buttons send orders to the
        // server.
        movementCategory.createButtons(this, centerX, centerY, groups, player);
    }

    private void createRecruitsGroupButton(RecruitsGroup group, int index, int centerX, int centerY) {
        RecruitsGroupButton button = new RecruitsGroupButton(group, centerX - 200 + 45 * index, centerY - 120, 40, 40,
                Component.literal(group.getName()), pressed -> {
                    group.setDisabled(!group.isDisabled());
                    setButtons();
                });
        button.active = !group.isDisabled();
        addRenderableWidget(button);
        groupButtons.add(button);
    }

    private void createManageGroupsButton(int count, int centerX, int centerY) {
        addRenderableWidget(new ExtendedButton(centerX - 200 + 45 * count, centerY - 110, 20, 20,
                Component.literal("+"), pressed -> minecraft.setScreen(new RecruitsGroupListScreen(player))));
    }

    public void setFormation(Formation formation) {
        CommandScreen.formation = formation;
        ClientManager.formationSelection = formation.getIndex();
    }

    @Override
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        return super.addRenderableWidget(widget);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderLabels(graphics, mouseX, mouseY);
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawCenteredString(font, Component.literal("Select groups, then give an order"), width / 2,
                height / 2 - 10, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public enum Formation {
        NONE(0), LINE(1), SQUARE(2), TRIANGLE(3), HCIRCLE(4), HSQUARE(5), VFORM(6), CIRCLE(7), MOVEMENT(8);

        private final int index;

        Formation(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
