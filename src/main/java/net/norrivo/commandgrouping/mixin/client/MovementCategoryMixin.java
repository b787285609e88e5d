/*
 * After the native movement category has added its buttons, adds a formation panel, the panel's
 * toggle and a drag-deploy toggle along the bottom of the command screen, with their tops 23
 * pixels above its lower edge.
 */
package net.norrivo.commandgrouping.mixin.client;

import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.client.gui.commandscreen.MovementCategory;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.List;

import net.norrivo.commandgrouping.client.DragDeployController;
import net.norrivo.commandgrouping.client.screen.FormationPanel;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MovementCategory.class, remap = false)
public abstract class MovementCategoryMixin {
    @Inject(method = "createButtons", at = @At("RETURN"))
    private void commandgrouping$addFormationControls(CommandScreen screen, int centerX, int centerY,
            List<RecruitsGroup> groups, Player player, CallbackInfo ci) {
        int margin = 6;
        int y = screen.height - 23;
        // Both widgets must fit left of centerX - 44, and sideWidth is at least 1. With centerX
        // 200, sideWidth is 150, the widths are 68 and 90, and dragX is 78; 78 + 90 = 168 exceeds
        // 156, so the drag button moves to width - 96. With centerX 250 the limit is 206, so dragX
        // stays at 78.
        int sideWidth = Math.max(1, centerX - 44 - margin);
        int dragWidth = Math.min(90, sideWidth);
        int formationsWidth = Math.min(68, sideWidth);
        int formationsX = margin;
        int dragX = formationsX + formationsWidth + 4;
        if (dragX + dragWidth > centerX - 44) {
            dragX = screen.width - margin - dragWidth;
        }

        FormationPanel panel = new FormationPanel(screen);
        screen.addRenderableWidget(panel.createToggle(formationsX, y, formationsWidth));
        screen.addRenderableWidget(Button.builder(DragDeployController.getToggleLabel(), button -> {
                    DragDeployController.toggleEnabled();
                    // The label is read again after toggling so the button shows the new state.
                    button.setMessage(DragDeployController.getToggleLabel());
                })
                .bounds(dragX, y, dragWidth, 17)
                .tooltip(Tooltip.create(Component.translatable("formation.commandgrouping.drag_hint")))
                .build());
        screen.addRenderableWidget(panel);
    }
}
