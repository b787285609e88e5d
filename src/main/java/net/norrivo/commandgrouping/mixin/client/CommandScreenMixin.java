/*
 * Replaces the recruits command screen's top row with ordered command targets, which are armies or
 * single groups, followed by a button that opens the grouping settings hub. Army buttons toggle
 * all their groups together and carry an expand button. Group buttons toggle one group. Each click
 * changes disabled flags and calls setButtons to rebuild the row. While drag deploy is on,
 * choosing a formation hands the selected groups to DragDeployController, and the native command
 * help labels are never drawn.
 */
package net.norrivo.commandgrouping.mixin.client;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.client.gui.group.RecruitsGroupButton;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.List;
import java.util.UUID;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyIcons;
import net.norrivo.commandgrouping.client.ClientPacketHandlers;
import net.norrivo.commandgrouping.client.CommandTarget;
import net.norrivo.commandgrouping.client.CommandTargetOrder;
import net.norrivo.commandgrouping.client.DragDeployController;
import net.norrivo.commandgrouping.client.screen.CommandArmyButton;
import net.norrivo.commandgrouping.client.screen.GroupingSettingsHubScreen;
import net.norrivo.commandgrouping.formation.NativeGroupFormation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CommandScreen.class, remap = false)
public abstract class CommandScreenMixin implements ClientPacketHandlers.Refreshable {
    /**
     * With 45-pixel spacing starting at centerX - 200, the ninth target sits at centerX + 160.
     */
    private static final int MAX_COMMAND_TARGETS = 9;

    @Shadow
    @Final
    public Player player;

    @Shadow
    private List<RecruitsGroupButton> groupButtons;

    @Shadow
    private void setButtons() {
    }

    /**
     * Lets client packet handlers rebuild the screen's buttons through the shadowed setButtons.
     */
    @Override
    public void commandgrouping$refresh() {
        setButtons();
    }

    /**
     * This is cancelled unconditionally, so no native per-group buttons are created;
     * createGroupButton builds the replacements inside the target row.
     */
    @Inject(method = "createRecruitsGroupButton", at = @At("HEAD"), cancellable = true)
    private void commandgrouping$skipNativeGroupButton(RecruitsGroup group, int index, int centerX, int centerY,
            CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * The native count is ignored. The manage button is placed using the number of target buttons
     * actually created.
     */
    @Inject(method = "createManageGroupsButton", at = @At("HEAD"), cancellable = true)
    private void commandgrouping$createArmyCommandTargets(int ignoredCount, int centerX, int centerY, CallbackInfo ci) {
        int visibleTargetCount = createCommandTargetButtons(centerX, centerY);
        commandgrouping$addManageGroupsButton(visibleTargetCount, centerX, centerY);
        ci.cancel();
    }

    @Inject(method = "setFormation", at = @At("HEAD"), cancellable = true)
    private void commandgrouping$dragNativeGroupFormation(CommandScreen.Formation formation, CallbackInfo ci) {
        if (!DragDeployController.isEnabled()) {
            return;
        }
        // The native setFormation still runs when drag deploy is off, when the index has no native
        // group formation or maps to NONE, or when no group is selected.
        NativeGroupFormation nativeFormation = NativeGroupFormation.fromRecruitsIndex(formation.getIndex());
        if (nativeFormation == null || nativeFormation == NativeGroupFormation.NONE) {
            return;
        }
        List<UUID> groupIds = CommandTargetOrder.getSelectedGroupIds();
        if (groupIds.isEmpty()) {
            return;
        }

        // Stores the choice in the screen's static formation and the client selection index, then
        // starts the drag with the current tight and hold toggles. Cancelling skips the native
        // order.
        CommandScreen.formation = formation;
        ClientManager.formationSelection = formation.getIndex();
        DragDeployController.begin(nativeFormation, groupIds, CommandScreen.tightFormation, CommandScreen.holdFormation);
        ci.cancel();
    }

    @Inject(method = "renderLabels", at = @At("HEAD"), cancellable = true)
    private void commandgrouping$hideNativeCommandHelp(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * Targets past the ninth are dropped. A target with neither an army nor a group still uses up
     * a slot, and that position stays empty.
     */
    private int createCommandTargetButtons(int centerX, int centerY) {
        List<CommandTarget> targets = CommandTargetOrder.getOrderedTargets();
        int visibleTargets = Math.min(targets.size(), MAX_COMMAND_TARGETS);
        for (int index = 0; index < visibleTargets; index++) {
            CommandTarget target = targets.get(index);
            int x = centerX - 200 + 45 * index;
            int y = centerY - 120;
            if (target.getArmy() != null) {
                createArmyButton(target.getArmy(), target.getGroups(), x, y);
            } else if (target.getGroup() != null) {
                createGroupButton(target.getGroup(), x, y);
            }
        }
        return visibleTargets;
    }

    private void createArmyButton(Army army, List<RecruitsGroup> groups, int x, int y) {
        int assignedGroups = army.getGroupIds().size();
        // An army counts as fully selected only when none of its groups is disabled; an empty list
        // leaves this true.
        boolean allSelected = true;
        for (RecruitsGroup group : groups) {
            if (group.isDisabled()) {
                allSelected = false;
            }
        }

        ResourceLocation image = getArmyImage(army);
        CommandArmyButton button = new CommandArmyButton(army, image, assignedGroups, assignedGroups, allSelected,
                x, y, pressed -> toggleArmy(groups));
        addCommandWidget(button);
        createArmyExpandButton(army, x, y);
    }

    private void createArmyExpandButton(Army army, int x, int y) {
        // The label and tooltip show the state at build time. Pressing the button flips that state
        // and rebuilds every button.
        boolean expanded = CommandTargetOrder.isArmyExpanded(army.getId());
        Button button = new ExtendedButton(x + 10, y + 42, 20, 12,
                Component.literal(expanded ? "-" : "+"), pressed -> {
                    CommandTargetOrder.toggleArmyExpanded(army.getId());
                    setButtons();
                });
        button.setTooltip(Tooltip.create(Component.literal(expanded ? "Collapse grouping" : "Expand grouping")));
        addCommandWidget(button);
    }

    private ResourceLocation getArmyImage(Army army) {
        return ArmyIcons.get(army.getImage());
    }

    /**
     * If every group is enabled, all become disabled; otherwise all become enabled. For example,
     * with A enabled and B disabled, allSelected is false and both end up enabled.
     */
    private void toggleArmy(List<RecruitsGroup> groups) {
        boolean allSelected = true;
        for (RecruitsGroup group : groups) {
            if (group.isDisabled()) {
                allSelected = false;
                break;
            }
        }

        for (RecruitsGroup group : groups) {
            group.setDisabled(allSelected);
        }
        setButtons();
    }

    private void createGroupButton(RecruitsGroup group, int x, int y) {
        RecruitsGroupButton button = new RecruitsGroupButton(group, x, y, 40, 40,
                Component.literal(group.getName()), pressed -> {
                    group.setDisabled(!group.isDisabled());
                    setButtons();
                });
        // The button stays active, so a disabled group can be enabled again from its own button.
        button.active = true;
        addCommandWidget(button);
        groupButtons.add(button);
    }

    /**
     * With three targets the button lands at centerX - 65, centerY - 100. Once nine targets fill
     * the row (count > 8), it moves to centerX + 180, centerY - 70. In either case x is clamped
     * between 4 and the screen width minus 24.
     */
    private void commandgrouping$addManageGroupsButton(int count, int centerX, int centerY) {
        int x = centerX - 200 + 45 * count;
        int y = centerY - 100;
        if (count > 8) {
            x = centerX + 180;
            y = centerY - 70;
        }
        int width = 20;
        x = Math.max(4, Math.min(x, ((CommandScreen) (Object) this).width - width - 4));

        Button button = new ExtendedButton(x, y, width, 20, Component.literal("+..."),
                pressed -> Minecraft.getInstance().setScreen(new GroupingSettingsHubScreen(null, player)));
        button.setTooltip(Tooltip.create(Component.translatable("command.commandgrouping.group_settings")));
        addCommandWidget(button);
    }

    /**
     * The cast reaches CommandScreen's addRenderableWidget, and this method repeats that method's
     * type bounds.
     */
    private <T extends GuiEventListener & Renderable & NarratableEntry> T addCommandWidget(T widget) {
        return ((CommandScreen) (Object) this).addRenderableWidget(widget);
    }
}
