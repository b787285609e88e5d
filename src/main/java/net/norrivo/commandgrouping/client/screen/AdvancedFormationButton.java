/*
 * A command-screen button that opens a pop-up grid holding every AdvancedFormation value, and
 * picking a cell issues that formation to the currently selected groups. The button is active only
 * while at least one group is selected and either drag-deploy mode is on or the player's view hits
 * a block. A pick either starts a DragDeployController placement or sends a
 * C2SAdvancedFormationPacket aimed at the looked-at point, carrying the screen's tight and hold
 * flags. Rendering and click handling both recompute the panel position from the button bounds and
 * window size, so drawn cells and hit-tested cells always match.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.gui.CommandScreen;

import java.util.List;
import java.util.UUID;

import net.norrivo.commandgrouping.client.CommandTargetOrder;
import net.norrivo.commandgrouping.client.DragDeployController;
import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SAdvancedFormationPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.widget.ExtendedButton;

public class AdvancedFormationButton extends ExtendedButton {
    private static final int ICON_SIZE = 21;
    private static final int BUTTON_WIDTH = 70;
    private static final int BUTTON_HEIGHT = 21;
    private static final int PANEL_COLUMNS = 2;
    private static final int PANEL_PADDING = 4;
    private static final int CELL_GAP = 2;
    /**
     * Two 21-pixel columns, one gap and padding on both sides: 2*21 + 2 + 4*2 = 52.
     */
    private static final int PANEL_WIDTH = PANEL_COLUMNS * ICON_SIZE + CELL_GAP + PANEL_PADDING * 2;
    /**
     * The height grows with the number of formations; with five values getPanelRows gives 3, so
     * the height is 8 + 63 + 4 = 75.
     */
    private static final int PANEL_HEIGHT = PANEL_PADDING * 2 + getPanelRows() * ICON_SIZE + (getPanelRows() - 1) * CELL_GAP;

    /**
     * True while the picker panel is open. The press handler toggles it, and a pick or a click
     * outside the button clears it.
     */
    private boolean expanded;

    public AdvancedFormationButton(CommandScreen screen, int x, int y) {
        super(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("formation.commandgrouping.army_formations"), button -> {
            AdvancedFormationButton advancedButton = (AdvancedFormationButton) button;
            advancedButton.expanded = !advancedButton.expanded;
        });
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The active flag is recomputed every frame, so the button greys out as soon as the
        // selection empties or the look target is lost.
        f_93623_ = !CommandTargetOrder.getSelectedGroupIds().isEmpty()
                && (DragDeployController.isEnabled() || getLookTarget() != null);

        super.m_87963_(guiGraphics, mouseX, mouseY, partialTicks);

        // The panel is drawn after the button so that it sits on top of it.
        if (expanded) {
            renderPicker(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Cells lie outside the button's own area, so they are hit-tested here before super can
        // see the click. A click on the button itself falls through to super, whose press handler
        // toggles the panel closed.
        if (button == 0 && expanded) {
            AdvancedFormation formation = getFormationAt(mouseX, mouseY);
            if (formation != null) {
                sendFormation(formation);
                expanded = false;
                return true;
            }

            if (!m_93680_(mouseX, mouseY)) {
                expanded = false;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private void renderPicker(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = getPanelX();
        int panelY = getPanelY();
        // The two fills leave a 1-pixel dark border around a grey body.
        guiGraphics.m_280509_(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF101010);
        guiGraphics.m_280509_(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + PANEL_HEIGHT - 1, 0xFF555555);

        AdvancedFormation[] formations = AdvancedFormation.values();
        AdvancedFormation hoveredFormation = null;

        for (int index = 0; index < formations.length; index++) {
            int cellX = getCellX(panelX, index);
            int cellY = getCellY(panelY, index);
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, ICON_SIZE, ICON_SIZE);

            guiGraphics.m_280509_(cellX, cellY, cellX + ICON_SIZE, cellY + ICON_SIZE, hovered ? 0xFF8A8A8A : 0xFF6A6A6A);
            guiGraphics.m_280163_(formations[index].getTexture(), cellX, cellY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

            if (hovered) {
                hoveredFormation = formations[index];
            }
        }

        // The tooltip is drawn after the loop so that no cell covers it. Cells never overlap, so
        // at most one can be hovered.
        if (hoveredFormation != null) {
            guiGraphics.m_280666_(Minecraft.m_91087_().f_91062_, List.of(
                    Component.m_237115_(hoveredFormation.getTranslationKey()),
                    Component.m_237115_(hoveredFormation.getDescriptionTranslationKey()).m_130940_(ChatFormatting.GRAY)
            ), mouseX, mouseY);
        }
    }

    private void sendFormation(AdvancedFormation formation) {
        // The selection is checked again here rather than relying on the active flag from the last
        // render.
        List<UUID> groupIds = CommandTargetOrder.getSelectedGroupIds();
        if (groupIds.isEmpty()) {
            return;
        }

        if (DragDeployController.isEnabled()) {
            // In drag mode the controller takes over target placement, and no packet is sent here.
            DragDeployController.begin(formation, groupIds, CommandScreen.tightFormation, CommandScreen.holdFormation);
            return;
        }

        Vec3 target = getLookTarget();
        if (target == null) {
            return;
        }

        ArmyNetwork.sendToServer(new C2SAdvancedFormationPacket(
                formation,
                groupIds,
                target,
                null,
                CommandScreen.tightFormation,
                CommandScreen.holdFormation
        ));
    }

    private Vec3 getLookTarget() {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return null;
        }

        // Casts a 200-block ray from the player's view, with fluids included. Only a block hit
        // gives a point; a miss or an entity hit yields null.
        HitResult hit = Minecraft.m_91087_().f_91074_.m_19907_(200.0, 1.0F, true);
        return hit instanceof BlockHitResult && hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : null;
    }

    private AdvancedFormation getFormationAt(double mouseX, double mouseY) {
        int panelX = getPanelX();
        int panelY = getPanelY();
        AdvancedFormation[] formations = AdvancedFormation.values();

        for (int index = 0; index < formations.length; index++) {
            if (isInside(mouseX, mouseY, getCellX(panelX, index), getCellY(panelY, index), ICON_SIZE, ICON_SIZE)) {
                return formations[index];
            }
        }

        return null;
    }

    private int getPanelX() {
        // The panel sits to the right of the button and is clamped to keep a 4-pixel margin from
        // the screen edges. Math.max runs last, so on a screen narrower than the panel the left
        // margin wins.
        int requestedX = m_252754_() + m_5711_() + PANEL_PADDING;
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        return Math.max(PANEL_PADDING, Math.min(requestedX, screenWidth - PANEL_WIDTH - PANEL_PADDING));
    }

    private int getPanelY() {
        // The panel's bottom lines up with the button's bottom, so it grows upward. For a button
        // at y 200 with height 21 and a panel height of 75, this gives 146.
        int requestedY = m_252907_() + m_93694_() - PANEL_HEIGHT;
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        return Math.max(PANEL_PADDING, Math.min(requestedY, screenHeight - PANEL_HEIGHT - PANEL_PADDING));
    }

    private static int getCellX(int panelX, int index) {
        // Cells fill row by row, so index 3 lands in column 1 of row 1, offset 23 pixels right and
        // 23 down from the first cell.
        return panelX + PANEL_PADDING + (index % PANEL_COLUMNS) * (ICON_SIZE + CELL_GAP);
    }

    private static int getCellY(int panelY, int index) {
        return panelY + PANEL_PADDING + (index / PANEL_COLUMNS) * (ICON_SIZE + CELL_GAP);
    }

    private static int getPanelRows() {
        // Ceiling division: five formations give (5 + 1) / 2 = 3 rows.
        return (AdvancedFormation.values().length + PANEL_COLUMNS - 1) / PANEL_COLUMNS;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open, so the pixel just past the right or bottom edge is outside.
        // Points in the gaps between cells match no cell.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
