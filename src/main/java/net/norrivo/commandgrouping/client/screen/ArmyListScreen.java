/*
 * Screen listing the client's armies with a name filter, single selection and Add, Edit and Remove
 * actions. Opening it asks the server for an army sync, and every tick re-reads ClientArmyManager,
 * so rows, selection and scroll follow the client copy of the data. getRows rebuilds the filtered
 * list on every call, and clicking, scrolling and drawing all index into it through scrollOffset.
 * Edit and double-click open ArmyEditScreen with this screen as parent, while Remove only sends a
 * delete request.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.ClientManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.norrivo.commandgrouping.army.Army;
import net.norrivo.commandgrouping.army.ArmyIcons;
import net.norrivo.commandgrouping.client.ClientArmyManager;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SManageArmyPacket;
import net.norrivo.commandgrouping.network.C2SRequestArmySyncPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.ExtendedButton;

public class ArmyListScreen extends Screen {

    private static final Component TITLE = Component.literal("Manage Your Groupings:");

    private static final int PANEL_WIDTH = 236;
    private static final int HEADER_HEIGHT = 20;
    private static final int SEARCH_HEIGHT = 18;
    private static final int ROW_HEIGHT = 24;
    private static final int ROW_DIVIDER_HEIGHT = 2;
    /**
     * Each row is 22 pixels of fill followed by a 2-pixel divider line.
     */
    private static final int ROW_CONTENT_HEIGHT = ROW_HEIGHT - ROW_DIVIDER_HEIGHT;
    private static final int FOOTER_HEIGHT = 32;
    private static final int ICON_SIZE = 20;

    /**
     * Screen restored by onClose; may be null.
     */
    private final Screen parent;

    /**
     * Kept as an id and resolved through ClientArmyManager on each use, so an army that no longer
     * exists reads as no selection.
     */
    private UUID selectedArmyId;
    private EditBox searchBox;
    private Button addButton;
    private Button editButton;
    private Button removeButton;

    /**
     * Layout values computed in init and shared by hit tests and drawing.
     */
    private int left;
    private int top;
    private int listTop;
    private int visibleRows;
    /**
     * Index of the first visible row in the filtered list, kept between 0 and max(0, rows -
     * visibleRows) by clampScroll.
     */
    private int scrollOffset;
    /**
     * Time in milliseconds of the previous left click inside the list, used for double-click
     * detection.
     */
    private long lastClickTime;

    public ArmyListScreen(@Nullable Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void init() {
        ArmyNetwork.sendToServer(new C2SRequestArmySyncPacket());
        ClientManager.updateGroups();

        // The panel starts 10% of the height down, and the list takes the remaining height but
        // never fewer than 5 rows; e.g. height 480 gives gap 48 and (480 - 96 - 70) / 24 = 13
        // rows.
        int gap = (int) (this.height * 0.1);
        this.visibleRows = Math.max(5, (this.height - gap * 2 - HEADER_HEIGHT - SEARCH_HEIGHT - FOOTER_HEIGHT) / ROW_HEIGHT);
        this.left = (this.width - PANEL_WIDTH) / 2;
        this.top = gap;
        this.listTop = top + HEADER_HEIGHT + SEARCH_HEIGHT;

        // Carries typed filter text over when init runs again on the same screen and rebuilds the
        // widgets.
        String previousSearch = this.searchBox == null ? "" : this.searchBox.getValue();
        this.searchBox = new EditBox(this.font, left + 8, top + HEADER_HEIGHT, PANEL_WIDTH - 16, 16, Component.literal(""));
        this.searchBox.setMaxLength(32);
        this.searchBox.setTextColor(0xFFFFFF);
        this.searchBox.setValue(previousSearch);
        // Any text change resets scroll and selection, because the filtered rows and their indices
        // change.
        this.searchBox.setResponder(value -> {
            this.scrollOffset = 0;
            this.selectedArmyId = null;
            this.updateButtons();
        });
        this.addRenderableWidget(searchBox);

        int buttonY = listTop + visibleRows * ROW_HEIGHT + 5;
        this.addButton = this.addRenderableWidget(new ExtendedButton(left + 7, buttonY, 60, 20,
                Component.literal("Add"),
                button -> minecraft.setScreen(new ArmyEditScreen(this, null))));
        this.editButton = this.addRenderableWidget(new ExtendedButton(left + 87, buttonY, 60, 20,
                Component.literal("Edit"),
                button -> {
                    Army army = getSelectedArmy();
                    if (army != null) {
                        minecraft.setScreen(new ArmyEditScreen(this, army));
                    }
                }));
        this.removeButton = this.addRenderableWidget(new ExtendedButton(left + 167, buttonY, 60, 20,
                Component.literal("Remove"),
                button -> {
                    Army army = getSelectedArmy();
                    if (army != null) {
                        // Only a request is sent; the row disappears once the client army data no
                        // longer contains it.
                        ArmyNetwork.sendToServer(C2SManageArmyPacket.delete(army.getId()));
                        this.selectedArmyId = null;
                        this.scrollOffset = 0;
                    }
                    this.updateButtons();
                }));
        this.updateButtons();
    }

    @Override
    public void tick() {
        ClientManager.updateGroups();
        // Drops the selection once the selected army is gone from the client data, e.g. after a
        // sync that removed it.
        if (selectedArmyId != null && ClientArmyManager.getArmy(selectedArmyId) == null) {
            this.selectedArmyId = null;
        }
        // The row count can shrink between ticks, so the offset is clamped again before drawing.
        this.clampScroll();
        this.updateButtons();
    }

    private void updateButtons() {
        // Add is always enabled; Edit and Remove need a selected army that still exists on the
        // client.
        boolean hasSelection = this.getSelectedArmy() != null;

        if (this.addButton != null)
            this.addButton.active = true;
        if (this.editButton != null)
            this.editButton.active = hasSelection;
        if (this.removeButton != null)
            this.removeButton.active = hasSelection;
    }

    @Nullable
    private Army getSelectedArmy() {
        return this.selectedArmyId == null ? null : ClientArmyManager.getArmy(this.selectedArmyId);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any left click inside the list replaces the selection: a row selects its army, and empty
        // space past the last row clears it.
        if (button == 0 && this.isInsideList(mouseX, mouseY)) {
            Row row = this.getRowAt(mouseY);
            this.selectedArmyId = row == null ? null : row.armyId;
            this.updateButtons();

            long now = System.currentTimeMillis();
            // Two list clicks within 200 ms count as a double click even on different rows; the
            // army under the second click is the one opened.
            boolean doubleClick = now - this.lastClickTime <= 200L;
            this.lastClickTime = now;

            Army army = this.getSelectedArmy();
            if (doubleClick && army != null) {
                minecraft.setScreen(new ArmyEditScreen(this, army));
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (this.isInsideList(mouseX, mouseY)) {
            // Moves one row per scroll event whatever the delta size; a positive deltaY moves
            // toward the top.
            this.scrollOffset -= (int) Math.signum(deltaY);
            this.clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Nullable
    private Row getRowAt(double mouseY) {
        // Callers check isInsideList first; e.g. mouseY 30 pixels below listTop with offset 2
        // gives index 2 + 1 = 3.
        int index = this.scrollOffset + (int) ((mouseY - listTop) / ROW_HEIGHT);
        List<Row> rows = this.getRows();
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    private boolean isInsideList(double mouseX, double mouseY) {
        // Horizontal bounds match the white list frame; the exclusive bottom edge keeps hits
        // within the last visible row.
        return mouseX >= left + 5 && mouseX <= left + PANEL_WIDTH - 5
                && mouseY >= listTop && mouseY < listTop + visibleRows * ROW_HEIGHT;
    }

    private List<Row> getRows() {
        List<Row> rows = new ArrayList<>();
        // Trimmed, root-locale lower-case filter matched as a substring of the lower-cased name;
        // an empty filter keeps every army in ClientArmyManager's order.
        String filter = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);

        for (Army army : ClientArmyManager.getArmies()) {
            if (!filter.isEmpty() && !army.getName().toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            rows.add(Row.army(army));
        }
        return rows;
    }

    private void clampScroll() {
        // Largest offset that still fills the view; e.g. 8 rows with 5 visible gives 3, and 4 rows
        // give 0.
        int max = Math.max(0, this.getRows().size() - visibleRows);
        if (scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (scrollOffset > max) {
            this.scrollOffset = max;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Panel and rows are drawn in the background pass, so the search box and buttons render
        // over them.
        this.renderTransparentBackground(graphics);
        this.renderPanel(graphics);
        this.renderRows(graphics);
    }

    private void renderPanel(GuiGraphics graphics) {
        int panelHeight = HEADER_HEIGHT + SEARCH_HEIGHT + visibleRows * ROW_HEIGHT + FOOTER_HEIGHT;
        // Raised look: a light fill, white 2-pixel top and left edges, black 2-pixel right and
        // bottom edges.
        graphics.fill(left, top, left + PANEL_WIDTH, top + panelHeight, 0xFFC6C6C6);
        graphics.fill(left, top, left + PANEL_WIDTH, top + 2, 0xFFFFFFFF);
        graphics.fill(left, top, left + 2, top + panelHeight, 0xFFFFFFFF);
        graphics.fill(left + PANEL_WIDTH - 2, top, left + PANEL_WIDTH, top + panelHeight, 0xFF000000);
        graphics.fill(left, top + panelHeight - 2, left + PANEL_WIDTH, top + panelHeight, 0xFF000000);

        String titleText = TITLE.getString();
        int titleX = left + (PANEL_WIDTH - font.width(titleText)) / 2;
        graphics.drawString(font, titleText, titleX, top + 5, 0x404040, false);

        // A white frame 2 pixels around the list, then the black interior the rows are drawn onto.
        graphics.fill(left + 5, listTop - 2, left + PANEL_WIDTH - 5, listTop + visibleRows * ROW_HEIGHT + 2, 0xFFFFFFFF);
        graphics.fill(left + 7, listTop, left + PANEL_WIDTH - 7, listTop + visibleRows * ROW_HEIGHT, 0xFF000000);
    }

    private void renderRows(GuiGraphics graphics) {
        List<Row> rows = this.getRows();
        // Count of every group the client knows, used as the denominator in each row's count.
        int totalGroups = ClientArmyManager.getGroups().size();

        for (int rowIndex = 0; rowIndex < visibleRows; rowIndex++) {
            int sourceIndex = scrollOffset + rowIndex;
            int rowY = listTop + rowIndex * ROW_HEIGHT;
            // Slots past the end of the filtered list stay as black list background.
            if (sourceIndex < rows.size()) {
                this.renderRow(graphics, rows.get(sourceIndex), rowY, totalGroups);
            }
        }

        // The scrollbar appears only when rows overflow, and is drawn 6 pixels to the right of the
        // panel.
        if (rows.size() > visibleRows) {
            int trackX = left + PANEL_WIDTH + 6;
            int trackHeight = visibleRows * ROW_HEIGHT;
            // Thumb size is the visible share with a 16-pixel minimum, and its top moves linearly
            // with scrollOffset; e.g. 5 of 12 rows on a 120-pixel track gives a 50-pixel thumb
            // whose top is 70 down at offset 7.
            int thumbHeight = Math.max(16, trackHeight * visibleRows / rows.size());
            int thumbTop = listTop
                    + (trackHeight - thumbHeight) * scrollOffset / Math.max(1, rows.size() - visibleRows);
            graphics.fill(trackX, listTop, trackX + 4, listTop + trackHeight, 0xFF000000);
            graphics.fill(trackX, thumbTop, trackX + 4, thumbTop + thumbHeight, 0xFFC6C6C6);
        }
    }

    private void renderRow(GuiGraphics graphics, Row row, int rowY, int totalGroups) {
        // Compares ids rather than objects, so the highlight survives rows being rebuilt from new
        // army objects.
        boolean selectedArmy = row.armyId != null && row.armyId.equals(selectedArmyId);

        int rowColor = selectedArmy ? 0xFF6A6A6A : 0xFF505050;

        graphics.fill(left + 7, rowY, left + PANEL_WIDTH - 7, rowY + ROW_CONTENT_HEIGHT, rowColor);
        graphics.fill(left + 7, rowY + ROW_CONTENT_HEIGHT, left + PANEL_WIDTH - 7, rowY + ROW_HEIGHT, 0xFFA0A0A0);

        if (row.army != null) {
            float iconCenterX = left + 7 + 24 + 10.0F;
            float iconCenterY = rowY + ROW_CONTENT_HEIGHT / 2.0F;
            ArmyIconRenderer.drawCentered(graphics, ArmyIcons.get(row.army.getImage()),
                    iconCenterX, iconCenterY, ICON_SIZE);
            // Names are cut to 120 pixels, leaving room for the count on the right.
            graphics.drawString(font, font.plainSubstrByWidth(row.army.getName(), 120), left + 58, rowY + 8, 0xFFFFFF, false);

            // Groups in this army out of all known groups, e.g. [2/7].
            String count = "[" + row.army.getGroupIds().size() + "/" + totalGroups + "]";
            graphics.drawString(font, count, left + PANEL_WIDTH - 48, rowY + 8, 0xFFFFFF, false);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the list is open.
        return false;
    }

    /**
     * Pairs an army with its id; the only factory fills both from the same army.
     */
    private static class Row {

        private final Army army;
        private final UUID armyId;

        private Row(@Nullable Army army, @Nullable UUID armyId) {
            this.army = army;
            this.armyId = armyId;
        }

        private static Row army(Army army) {
            return new Row(army, army.getId());
        }
    }
}
