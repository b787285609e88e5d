/*
 * A client screen for one army lays out order buttons in three columns above a formation bar, and
 * turns each click into a C2SArmyOrderPacket sent through ArmyNetwork. Every packet carries the
 * button's own order and values plus the screen's current formation index, tight flag and hold
 * flag. The formation bar writes those three fields, and every later order reads them. Changing
 * one rebuilds all widgets by clearing them and re-running init. Context buttons read the entity
 * under the crosshair when clicked, and render looks the army up by id to title the screen.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.events.ClientEvent;

import java.util.UUID;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyOrderType;
import net.norrivo.commandgrouping.client.ClientArmyManager;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SArmyOrderPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class ArmyCommandScreen extends Screen {
    private final ArmyListScreen parent;
    private final UUID armyId;
    /**
     * Index into the formations array built in addFormationButtons, from 0 for "None" to 8 for
     * "Move Form". It starts at 0.
     */
    private int formation;
    /**
     * init never resets tight or hold, so their values survive the widget rebuild that each toggle
     * triggers.
     */
    private boolean tight;
    private boolean hold;

    public ArmyCommandScreen(ArmyListScreen parent, UUID armyId) {
        super(Component.literal("Command Grouping Commands"));
        this.parent = parent;
        this.armyId = armyId;
    }

    @Override
    protected void init() {
        int center = this.width / 2;
        int y = 45;
        // The three columns sit 160 apart, and each button is 130 wide, leaving a 30px gap. For
        // example, a width of 480 gives centre 240 and columns at x 10, 170 and 330.
        int leftX = center - 230;
        int middleX = center - 70;
        int rightX = center + 90;
        // Rows step by 24, a 20px button plus a 4px gap. The int argument travels unchanged to the
        // server as the packet's intValue.
        addCommand(leftX, y, "Move", ArmyOrderType.MOVEMENT, 6, false);
        addCommand(leftX, y + 24, "Forward", ArmyOrderType.MOVEMENT, 7, false);
        addCommand(leftX, y + 48, "Backward", ArmyOrderType.MOVEMENT, 8, false);
        addCommand(leftX, y + 72, "Follow", ArmyOrderType.FORMATION_FOLLOW, 1, false);
        addCommand(leftX, y + 96, "Wander", ArmyOrderType.MOVEMENT, 0, false);
        addCommand(leftX, y + 120, "Hold Pos", ArmyOrderType.MOVEMENT, 2, false);
        addCommand(leftX, y + 144, "Back To Pos", ArmyOrderType.MOVEMENT, 3, false);
        addCommand(leftX, y + 168, "Hold My Pos", ArmyOrderType.MOVEMENT, 4, false);
        addCommand(leftX, y + 192, "Face", ArmyOrderType.FACE, 0, false);

        addCommand(middleX, y, "Attack", ArmyOrderType.ATTACK, 0, false);
        addCommand(middleX, y + 24, "Passive", ArmyOrderType.AGGRO, 3, false);
        addCommand(middleX, y + 48, "Neutral", ArmyOrderType.AGGRO, 0, false);
        addCommand(middleX, y + 72, "Aggressive", ArmyOrderType.AGGRO, 1, false);
        addCommand(middleX, y + 96, "Raid", ArmyOrderType.AGGRO, 2, false);
        // Paired buttons send the same order type and differ only in the boolean, true for the
        // "on" label and false for the "off" one.
        addCommand(middleX, y + 120, "Strategic Fire", ArmyOrderType.STRATEGIC_FIRE, 0, true);
        addCommand(middleX, y + 144, "Str. Fire Off", ArmyOrderType.STRATEGIC_FIRE, 0, false);
        addCommand(middleX, y + 168, "Fire At Will", ArmyOrderType.RANGED_FIRE, 0, true);
        addCommand(middleX, y + 192, "Hold Fire", ArmyOrderType.RANGED_FIRE, 0, false);
        addCommand(middleX, y + 216, "Shields Up", ArmyOrderType.SHIELDS, 0, true);
        addCommand(middleX, y + 240, "Shields Down", ArmyOrderType.SHIELDS, 0, false);

        addContextCommand(rightX, y, "Protect", ArmyOrderType.PROTECT);
        addContextCommand(rightX, y + 24, "Mount", ArmyOrderType.MOUNT);
        addCommand(rightX, y + 48, "Back To Mount", ArmyOrderType.BACK_TO_MOUNT, 0, false);
        addCommand(rightX, y + 72, "Dismount", ArmyOrderType.DISMOUNT, 0, false);
        addUpkeepCommand(rightX, y + 96);
        addCommand(rightX, y + 120, "Clear Upkeep", ArmyOrderType.CLEAR_UPKEEP, 0, false);
        addCommand(rightX, y + 144, "Rest", ArmyOrderType.REST, 0, true);
        addCommand(rightX, y + 168, "Clear Targets", ArmyOrderType.CLEAR_TARGETS, 0, false);

        addFormationButtons(center, this.height - 62);
        this.addRenderableWidget(new ExtendedButton(center + 180, this.height - 30, 70, 20, Component.literal("Back"), b -> this.minecraft.setScreen(parent)));
    }

    private void addCommand(int x, int y, String label, ArmyOrderType type, int value, boolean toggle) {
        // The payload is fixed when the button is built. Formation, tight and hold are read later,
        // inside send, at click time.
        this.addRenderableWidget(new ExtendedButton(x, y, 130, 20, Component.literal(label), b -> send(type, value, toggle, null, null)));
    }

    private void addContextCommand(int x, int y, String label, ArmyOrderType type) {
        // The handler checks the looked-at entity again on click, because the target may have
        // changed since init.
        Button button = this.addRenderableWidget(new ExtendedButton(x, y, 130, 20, Component.literal(label), b -> {
            Entity target = ClientEvent.getEntityByLooking();
            if (target != null) {
                send(type, 0, false, target.getUUID(), null);
            }
        }));
        // Whether the button is active is decided only while init runs. It is re-evaluated when a
        // formation or toggle click rebuilds the screen, not as the crosshair moves.
        button.active = ClientEvent.getEntityByLooking() != null;
    }

    private void addUpkeepCommand(int x, int y) {
        this.addRenderableWidget(new ExtendedButton(x, y, 130, 20, Component.literal("Upkeep"), b -> {
            // An entity under the crosshair takes priority. Only when there is none is a looked-at
            // block used, and if neither exists the click sends nothing.
            Entity target = ClientEvent.getEntityByLooking();
            if (target != null) {
                send(ArmyOrderType.UPKEEP_ENTITY, 0, false, target.getUUID(), null);
                return;
            }
            BlockPos pos = getLookedBlock();
            if (pos != null) {
                send(ArmyOrderType.UPKEEP_POS, 0, false, null, pos);
            }
        }));
    }

    private void addFormationButtons(int center, int y) {
        String[] formations = {"None", "Line", "Square", "Triangle", "H Circle", "H Square", "V", "Circle", "Move Form"};
        // Nine 48-wide buttons are spaced 50 apart from centre-225, so the last one starts at
        // centre+175 and ends at centre+223.
        int start = center - 225;
        for (int i = 0; i < formations.length; i++) {
            // The loop counter is copied into a local so the lambda captures a fixed value for
            // each button.
            int index = i;
            this.addRenderableWidget(new ExtendedButton(start + i * 50, y, 48, 20, Component.literal(formations[i]), button -> {
                this.formation = index;
                refreshCommandWidgets();
            }));
        }
        // The label is computed only when the button is built, so the refresh after the flip is
        // what updates the shown text.
        this.addRenderableWidget(new ExtendedButton(center - 95, y + 25, 90, 20, Component.literal(tight ? "Tight: On" : "Tight: Off"), button -> {
            tight = !tight;
            refreshCommandWidgets();
        }));
        this.addRenderableWidget(new ExtendedButton(center + 5, y + 25, 90, 20, Component.literal(hold ? "Hold: On" : "Hold: Off"), button -> {
            hold = !hold;
            refreshCommandWidgets();
        }));
    }

    private void refreshCommandWidgets() {
        // Widgets are cleared before init, because init adds every button anew and would otherwise
        // stack duplicates.
        this.clearWidgets();
        this.init();
    }

    private void send(ArmyOrderType order, int intValue, boolean boolValue, UUID uuidValue, BlockPos blockPos) {
        ArmyOrderType packetOrder = order;
        // With formation 0, Follow goes out as MOVEMENT with value 1. With formation 2 it stays
        // FORMATION_FOLLOW with value 1 and formation 2.
        if (order == ArmyOrderType.FORMATION_FOLLOW && formation == 0) {
            packetOrder = ArmyOrderType.MOVEMENT;
        }
        ArmyNetwork.sendToServer(new C2SArmyOrderPacket(armyId, packetOrder, intValue, boolValue, uuidValue, blockPos, formation, tight, hold));
    }

    private BlockPos getLookedBlock() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return null;
        }
        // The ray reaches 200 blocks at partial tick 1.0, and the true argument lets it stop on
        // fluids.
        HitResult hit = minecraft.player.pick(200.0D, 1.0F, true);
        // Only a block hit yields a position; a miss or any other hit result gives null.
        if (hit instanceof BlockHitResult blockHit && hit.getType() != HitResult.Type.MISS) {
            return blockHit.getBlockPos();
        }
        return null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The 1.21 screen draws its background and widgets in super.render, so the labels follow it.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The army may be unknown to the client manager, and then the title falls back to the
        // plain text.
        Army army = ClientArmyManager.getArmy(armyId);
        String title = army == null ? "Command Grouping Commands" : "Command Grouping Commands: " + army.getName();
        graphics.drawCenteredString(this.font, title, this.width / 2, 15, 0xFFFFFF);
        // Each header x is a column's left edge plus half a button width: center-230+65 gives
        // -165, center-70+65 gives -5, and center+90+65 gives +155.
        graphics.drawCenteredString(this.font, "Movement", this.width / 2 - 165, 30, 0xAAAAAA);
        graphics.drawCenteredString(this.font, "Combat", this.width / 2 - 5, 30, 0xAAAAAA);
        graphics.drawCenteredString(this.font, "Other", this.width / 2 + 155, 30, 0xAAAAAA);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
