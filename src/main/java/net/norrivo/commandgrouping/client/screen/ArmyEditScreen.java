/*
 * Screen for creating a grouping when `army` is null, or editing one otherwise. It has a name
 * field, an icon button that toggles a grid picker, and a scrollable checklist of groups. The
 * chosen group ids sit in an insertion-ordered set, seeded from the army being edited. Each tick
 * refreshes the group data and drops selected ids that are neither original nor still available.
 * Saving sends a create or save packet and returns to the parent screen, while cancelling returns
 * without sending. All positions are derived from `left` and `top`, which `init` computes.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyIcons;
import net.norrivo.commandgrouping.client.ClientArmyManager;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SManageArmyPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class ArmyEditScreen extends Screen {
    private static final int IMAGE_WIDTH = 195;
    private static final int IMAGE_HEIGHT = 160;
    private static final int LIST_LEFT_OFFSET = 7;
    private static final int LIST_TOP_OFFSET = 50;
    private static final int LIST_WIDTH = 180;
    private static final int LIST_HEIGHT = 80;
    /**
     * With a list height of 80, rows of 20 show 4 groups at a time.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ICON_DISPLAY_SIZE = 21;
    private static final int ICON_PICKER_CELL_SIZE = 22;
    private static final int ICON_PICKER_ICON_SIZE = 16;
    private static final int ICON_PICKER_COLUMNS = 5;
    private static final int ICON_PICKER_WIDTH = 110;
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("recruits", "textures/gui/gui_big.png");

    private final ArmyListScreen parent;
    private final Army army;
    /**
     * Kept apart from the selection so `tick` never drops the army's own groups, even when they
     * are missing from the available list.
     */
    private final Set<UUID> originalGroupIds = new LinkedHashSet<>();
    private final Set<UUID> selectedGroups = new LinkedHashSet<>();

    private EditBox nameField;
    private int left;
    private int top;
    /**
     * Index of the first visible row, kept in [0, groups - 4] by `clampScroll`.
     */
    private int scrollOffset;
    /**
     * An icon id from `ArmyIcons`; it stays 0 for a new grouping until one is picked.
     */
    private int selectedImage;
    private boolean showIconPicker;

    public ArmyEditScreen(ArmyListScreen parent, @Nullable Army army) {
        super(Component.literal(army == null ? "Add New Grouping:" : "Edit Grouping:"));
        this.parent = parent;
        this.army = army;

        if (army != null) {
            originalGroupIds.addAll(army.getGroupIds());
            selectedGroups.addAll(originalGroupIds);
            this.selectedImage = army.getImage();
        }
    }

    @Override
    protected void init() {
        // Refreshes group data before clamping, so the scroll range matches the current list.
        ClientManager.updateGroups();

        // Centers the 195x160 panel on the screen.
        this.left = (this.width - IMAGE_WIDTH) / 2;
        this.top = (this.height - IMAGE_HEIGHT) / 2;

        this.nameField = new EditBox(this.font, this.left + 7, this.top + 20, 150, 20, Component.literal(""));
        this.nameField.setMaxLength(32);
        this.nameField.setTextColor(0xFFFFFF);
        if (this.army != null) {
            this.nameField.setValue(this.army.getName());
        }
        this.addRenderableWidget(this.nameField);

        this.addRenderableWidget(new ExtendedButton(this.left + 7, this.top + 135, 90, 20, Component.literal(this.army == null ? "Add" : "Save"), button -> this.save()));
        this.addRenderableWidget(new ExtendedButton(this.left + 97, this.top + 135, 90, 20, Component.literal("Cancel"), button -> this.minecraft.setScreen(this.parent)));

        this.clampScroll();
    }

    /**
     * A name that is blank after trimming sends nothing and leaves the screen open.
     */
    private void save() {
        String name = this.nameField.getValue().trim();
        if (name.isEmpty()) {
            return;
        }

        if (this.army == null) {
            ArmyNetwork.sendToServer(C2SManageArmyPacket.create(name, this.selectedGroups, this.selectedImage));
        } else {
            ArmyNetwork.sendToServer(C2SManageArmyPacket.save(this.army.getId(), name, this.selectedGroups, this.selectedImage));
        }
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void tick() {
        ClientManager.updateGroups();
        Set<UUID> availableGroupIds = getAvailableGroups().stream()
                .map(RecruitsGroup::getUUID)
                .collect(Collectors.toSet());
        // Example: a selected group that was not in the army and is no longer available (perhaps
        // taken by another grouping) is removed. A group that was in the army stays selected even
        // if it vanished from the list.
        this.selectedGroups.removeIf(groupId -> !this.originalGroupIds.contains(groupId) && !availableGroupIds.contains(groupId));
        this.clampScroll();
    }

    /**
     * Clicks are checked in this order: icon button toggle, then a pick in the open picker, then
     * the list. The picker takes precedence because it may overlap the list.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && this.isInsideIconButton(mouseX, mouseY)) {
            this.showIconPicker = !this.showIconPicker;
            return true;
        }

        if (button == 0 && this.showIconPicker) {
            int icon = this.getIconAt(mouseX, mouseY);
            if (icon >= 0) {
                this.selectedImage = icon;
                this.showIconPicker = false;
                return true;
            }
        }

        if (button == 0 && this.isInsideGroupList(mouseX, mouseY)) {
            RecruitsGroup group = this.getGroupAt(mouseY);
            if (group != null) {
                UUID groupId = group.getUUID();
                // Toggles membership: `remove` returns false when the id was absent, and it is
                // then added.
                if (!this.selectedGroups.remove(groupId)) {
                    this.selectedGroups.add(groupId);
                }
            }
            // A click inside the list but past the last group is still consumed.
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (this.isInsideGroupList(mouseX, mouseY)) {
            // `signum` moves exactly one row per scroll event whatever the delta's size; scrolling
            // up (positive delta) moves toward the top.
            this.scrollOffset -= (int) Math.signum(deltaY);
            this.clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Nullable
    private RecruitsGroup getGroupAt(double mouseY) {
        // Example: with the mouse 45 pixels below the list top and a scroll of 2, the row is 45 /
        // 20 = 2, so the index is 4. Indexes out of range give null.
        int index = this.scrollOffset + (int) ((mouseY - this.getGroupListTop()) / ROW_HEIGHT);
        List<RecruitsGroup> groups = this.getAvailableGroups();
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    private boolean isInsideGroupList(double mouseX, double mouseY) {
        int listLeft = this.getGroupListLeft();
        int listTop = this.getGroupListTop();
        // The right edge is inclusive (<=) and the bottom edge exclusive.
        return mouseX >= listLeft && mouseX <= listLeft + LIST_WIDTH && mouseY >= listTop && mouseY < listTop + LIST_HEIGHT;
    }

    private void clampScroll() {
        final int visibleRows = LIST_HEIGHT / ROW_HEIGHT;
        // Example: 7 groups and 4 visible rows allow offsets 0 to 3; with 4 or fewer groups the
        // maximum is 0.
        final int max = Math.max(0, this.getAvailableGroups().size() - visibleRows);
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset > max) {
            this.scrollOffset = max;
        }
    }

    /**
     * The panel, icon and list are drawn as background so the widgets render on top of them.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderTransparentBackground(graphics);
        graphics.blit(BACKGROUND, this.left, this.top, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        graphics.drawString(this.font, this.title, this.left + 7, this.top + 6, 0x404040, false);
        this.renderArmyIcon(graphics);
        this.renderGroupList(graphics);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The picker is drawn after `super.render`, so it covers the widgets and the list.
        if (this.showIconPicker) {
            this.renderIconPicker(graphics, mouseX, mouseY);
        }
    }

    private void renderArmyIcon(GuiGraphics graphics) {
        int x = this.getIconButtonLeft();
        int y = this.getIconButtonTop();
        graphics.fill(x, y, x + ICON_DISPLAY_SIZE, y + ICON_DISPLAY_SIZE, 0xFF0A0A0A);
        float center = ICON_DISPLAY_SIZE / 2.0F;
        // The 16-pixel icon is centered in the 21-pixel dark square.
        ArmyIconRenderer.drawCentered(graphics, ArmyIcons.get(this.selectedImage), x + center, y + center, ICON_PICKER_ICON_SIZE);
    }

    private void renderIconPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.getIconPickerLeft();
        int y = this.getIconPickerTop();
        List<Integer> icons = ArmyIcons.getPickerOrder();
        float cellCenter = ICON_PICKER_CELL_SIZE / 2.0F;

        for (int i = 0; i < icons.size(); i++) {
            // Cells are laid out row by row, 5 per row. Example: i = 7 lands in column 2, row 1,
            // offset (44, 22) from the picker corner.
            int cellX = x + (i % ICON_PICKER_COLUMNS) * ICON_PICKER_CELL_SIZE;
            int cellY = y + (i / ICON_PICKER_COLUMNS) * ICON_PICKER_CELL_SIZE;
            boolean hovered = cellX <= mouseX && mouseX < cellX + ICON_PICKER_CELL_SIZE
                    && cellY <= mouseY && mouseY < cellY + ICON_PICKER_CELL_SIZE;
            int fill = hovered ? 0xFF646464 : 0xFF505050;
            graphics.fill(cellX, cellY, cellX + ICON_PICKER_CELL_SIZE, cellY + ICON_PICKER_CELL_SIZE, fill);
            // `icons` holds icon ids in picker order, so a cell's position is not its id.
            ArmyIconRenderer.drawCentered(graphics, ArmyIcons.get(icons.get(i)), cellX + cellCenter, cellY + cellCenter, ICON_PICKER_ICON_SIZE);
        }
    }

    private void renderGroupList(GuiGraphics graphics) {
        int listLeft = this.getGroupListLeft();
        int listTop = this.getGroupListTop();
        graphics.fill(listLeft, listTop, listLeft + LIST_WIDTH, listTop + LIST_HEIGHT, 0xFF000000);

        List<RecruitsGroup> groups = this.getAvailableGroups();
        int visibleRows = LIST_HEIGHT / ROW_HEIGHT;
        for (int row = 0; row < visibleRows; row++) {
            int groupIndex = this.scrollOffset + row;
            // Rows past the last group are skipped and show the black list background.
            if (groupIndex >= groups.size()) {
                continue;
            }

            RecruitsGroup group = groups.get(groupIndex);
            int rowY = listTop + row * ROW_HEIGHT;
            boolean checked = this.selectedGroups.contains(group.getUUID());

            graphics.fill(listLeft + 1, rowY + 1, listLeft + LIST_WIDTH - 1, rowY + ROW_HEIGHT - 1, checked ? 0xFF666666 : 0xFF4F4F4F);
            graphics.drawString(this.font, checked ? "[x]" : "[ ]", listLeft + 6, rowY + 6, 0xFFFFFF, false);
            // Names are cut to 98 pixels so they stay clear of the count column.
            graphics.drawString(this.font, this.font.plainSubstrByWidth(group.getName(), 98), listLeft + 34, rowY + 6, 0xFFFFFF, false);

            String count = "[" + group.getCount() + "/" + group.getSize() + "]";
            graphics.drawString(this.font, count, listLeft + LIST_WIDTH - 44, rowY + 6, 0xFFFFFF, false);
        }

        if (groups.size() > visibleRows) {
            int trackX = listLeft + LIST_WIDTH + 3;
            // Example: 10 groups give a thumb of 80 * 4 / 10 = 32 pixels, which is at least 12.
            // The thumb moves (80 - 32) * offset / 6, so offset 6 puts it at the list bottom.
            int thumbHeight = Math.max(12, LIST_HEIGHT * visibleRows / groups.size());
            // `Math.max(1, ...)` avoids a division by zero, though this branch only runs when
            // groups exceed 4.
            int thumbTop = listTop + (LIST_HEIGHT - thumbHeight) * this.scrollOffset / Math.max(1, groups.size() - visibleRows);
            graphics.fill(trackX, listTop, trackX + 3, listTop + LIST_HEIGHT, 0xFF000000);
            graphics.fill(trackX, thumbTop, trackX + 3, thumbTop + thumbHeight, 0xFFC6C6C6);
        }
    }

    private int getGroupListLeft() {
        return this.left + LIST_LEFT_OFFSET;
    }

    private int getGroupListTop() {
        return this.top + LIST_TOP_OFFSET;
    }

    private int getIconButtonLeft() {
        // The icon button sits 25 pixels in from the panel's right edge, on the name field's row.
        return this.left + IMAGE_WIDTH - 25;
    }

    private int getIconButtonTop() {
        return this.top + 20;
    }

    private boolean isInsideIconButton(double mouseX, double mouseY) {
        int x = this.getIconButtonLeft();
        int y = this.getIconButtonTop();
        return mouseX >= x && mouseX < x + ICON_DISPLAY_SIZE && mouseY >= y && mouseY < y + ICON_DISPLAY_SIZE;
    }

    private boolean isInsideIconPicker(double mouseX, double mouseY) {
        int x = this.getIconPickerLeft();
        int y = this.getIconPickerTop();
        return mouseX >= x && mouseX < x + ICON_PICKER_WIDTH
                && mouseY >= y && mouseY < y + this.getIconPickerHeight();
    }

    private int getIconAt(double mouseX, double mouseY) {
        if (!this.isInsideIconPicker(mouseX, mouseY)) {
            return -1;
        }

        int x = this.getIconPickerLeft();
        int y = this.getIconPickerTop();
        // Example: a click 50 pixels right and 30 pixels down gives column 2 and row 1, so index
        // 7.
        int column = (int) ((mouseX - x) / ICON_PICKER_CELL_SIZE);
        int row = (int) ((mouseY - y) / ICON_PICKER_CELL_SIZE);
        int index = row * ICON_PICKER_COLUMNS + column;
        List<Integer> icons = ArmyIcons.getPickerOrder();
        // Returns the icon id at that index, or -1 for empty cells in a partial last row.
        return index < icons.size() ? icons.get(index) : -1;
    }

    private List<RecruitsGroup> getAvailableGroups() {
        // A new grouping offers only unassigned groups; an existing one offers the groups
        // available for that army's id.
        return this.army == null ? ClientArmyManager.getUnassignedGroups() : ClientArmyManager.getGroupsAvailableForArmy(this.army.getId());
    }

    private int getIconPickerLeft() {
        int preferredLeft = this.getIconButtonLeft() + ICON_DISPLAY_SIZE;
        // Prefers the spot just right of the icon button, but is pulled left so the 110-pixel
        // picker stays on screen, and never goes below 0.
        return Math.max(0, Math.min(preferredLeft, this.width - ICON_PICKER_WIDTH));
    }

    private int getIconPickerTop() {
        int preferredTop = this.getIconButtonTop();
        // When the picker cannot sit beside the icon button, move it below the button.
        if (this.getIconPickerLeft() < this.getIconButtonLeft() + ICON_DISPLAY_SIZE) {
            preferredTop += ICON_DISPLAY_SIZE;
        }
        // The top is also clamped so the whole picker fits above the screen bottom.
        return Math.max(0, Math.min(preferredTop, this.height - this.getIconPickerHeight()));
    }

    private int getIconPickerHeight() {
        // Rounds up; for example, 12 icons need 3 rows, which is 66 pixels.
        int rows = (ArmyIcons.getPickerOrder().size() + ICON_PICKER_COLUMNS - 1) / ICON_PICKER_COLUMNS;
        return rows * ICON_PICKER_CELL_SIZE;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
