/*
 * Shows a popup panel over the recruits CommandScreen, opened from a toggle button, with a grid of
 * preset formations and a paged row of custom formations from CustomFormationLibrary. Clicking a
 * tile deploys the selected groups: it either starts drag deployment or sends a
 * C2SAdvancedFormationPacket aimed at the block the player looks at. While the panel is open, the
 * parent's other widgets are disabled and lose their tooltips, and closing restores them. refresh
 * rebuilds the layout and buttons after each state change, and it reads the toggle's position, so
 * createToggle must run before the panel opens. In edit mode, custom tiles open
 * FormationEditorScreen instead, and returnFromEditor passes the library, page and chosen
 * formation to the parent's panel.
 */
package net.norrivo.commandgrouping.client.screen;

import com.talhanation.recruits.client.gui.CommandScreen;
import com.talhanation.recruits.config.RecruitsClientConfig;
import com.talhanation.recruits.init.ModShortcuts;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.norrivo.commandgrouping.client.CommandTargetOrder;
import net.norrivo.commandgrouping.client.CustomFormationLibrary;
import net.norrivo.commandgrouping.client.DragDeployController;
import net.norrivo.commandgrouping.formation.AdvancedFormation;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.norrivo.commandgrouping.network.ArmyNetwork;
import net.norrivo.commandgrouping.network.C2SAdvancedFormationPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.gui.navigation.ScreenDirection;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class FormationPanel extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    /**
     * STEP is TILE plus a 3 px gap, and preset textures are 21 px squares drawn shrunk to 17 px.
     */
    private static final int TILE = 21, STEP = 24, PADDING = 7, PRESET_ICON = 17, PRESET_TEXTURE_SIZE = 21;
    private static final ResourceLocation EDIT_GEAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("commandgrouping", "textures/gui/edit_gear.png");

    private final CommandScreen parent;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Keyed by widget identity; holds each parent widget's active flag and tooltip from before
     * opening, so close can put back exactly what was there.
     */
    private final Map<AbstractWidget, WidgetState> blockedWidgets = new IdentityHashMap<>();
    private Button toggle;
    private CustomFormationLibrary library;
    private boolean open, customEmpty, editingCustoms;
    /**
     * Formation whose page should be shown on the next open; returnFromEditor sets it, and open
     * consumes it.
     */
    private CustomFormation revealOnOpen;
    /**
     * Layout values written by refresh and read by render, isMouseOver, tileX and the control
     * placement.
     */
    private int page, pageCount, columns, left, top, panelWidth, panelHeight, customGridY;
    private Component status = CommonComponents.EMPTY;

    public FormationPanel(CommandScreen parent) { this.parent = parent; }

    public Button createToggle(int x, int y, int width) {
        // Opens only with a player present, because refresh may call lookTarget, which picks from
        // the player.
        toggle = Button.builder(text("open"), b -> { if (open) close(); else if (minecraft.player != null) open(null); })
                .bounds(x, y, width, 17).tooltip(Tooltip.create(text("open_hint"))).build();
        return toggle;
    }

    public static FormationPanel find(Screen screen) {
        // Returns null for any screen that is not a CommandScreen or that has no panel among its
        // children.
        if (screen instanceof CommandScreen) for (GuiEventListener l : screen.children()) if (l instanceof FormationPanel p) return p;
        return null;
    }
    public boolean isOpen() { return open; }

    private void open(CustomFormation reveal) {
        // Blocking only on the first open keeps already-disabled states from overwriting the saved
        // ones.
        if (!open) blockUnderlyingWidgets();
        if (library == null) library = new CustomFormationLibrary(minecraft);
        open = true; parent.setFocused(this);
        // An explicit reveal wins over revealOnOpen, which is cleared either way so it applies
        // once.
        CustomFormation target = reveal != null ? reveal : revealOnOpen;
        revealOnOpen = null; refresh(target);
    }

    private void blockUnderlyingWidgets() {
        for (GuiEventListener listener : parent.children())
            if (listener instanceof AbstractWidget widget && widget != toggle) {
                blockedWidgets.put(widget, new WidgetState(widget.active, widget.getTooltip()));
                widget.active = false; widget.setTooltip(null);
            }
    }
    private void restoreUnderlyingWidgets() {
        for (var entry : blockedWidgets.entrySet()) { entry.getKey().active = entry.getValue().active(); entry.getKey().setTooltip(entry.getValue().tooltip()); }
        blockedWidgets.clear();
    }

    private void refresh(CustomFormation reveal) {
        // Old buttons are dropped and focus cleared because every tile is rebuilt below.
        this.setFocused(null); buttons.clear();
        boolean selected = !CommandTargetOrder.getSelectedGroupIds().isEmpty();
        // Tiles can deploy only with at least one group selected and either drag mode on or a
        // block under the crosshair.
        boolean canDeploy = selected && (DragDeployController.isEnabled() || lookTarget() != null);
        List<CustomFormation> custom = library.formations(); customEmpty = custom.isEmpty();
        if (customEmpty) editingCustoms = false;
        status = editingCustoms ? text("select_custom_to_edit") : !selected ? text("select_groups") : CommonComponents.EMPTY;
        AdvancedFormation[] presets = AdvancedFormation.values();
        // Width fits one row of all presets, and subtracting STEP - TILE drops the gap after the
        // last tile; it is capped to the screen width minus the left margin on both sides.
        left = toggle.getX(); panelWidth = Math.min(PADDING * 2 + presets.length * STEP - (STEP - TILE), parent.width - 2 * left);
        // Inverse of the width formula: with 8 presets, width 14 + 192 - 3 = 203 gives (203 - 14 +
        // 3) / 24 = 8 columns, while a cap of 150 gives 139 / 24 = 5 columns and 2 preset rows.
        columns = Math.max(1, (panelWidth - PADDING * 2 + STEP - TILE) / STEP);
        int presetRows = (presets.length + columns - 1) / columns;
        // Each page of customs is one row of columns tiles, and there is at least one page even
        // when the library is empty.
        pageCount = Math.max(1, (custom.size() + columns - 1) / columns);
        // Jumps to the page holding the revealed formation, e.g. index 11 with 5 columns gives
        // page 2; an unknown formation leaves the page unchanged.
        if (reveal != null) { int index = custom.indexOf(reveal); if (index >= 0) page = index / columns; }
        // Clamping keeps the page valid after formations are deleted or the column count shrinks.
        page = Math.max(0, Math.min(page, pageCount - 1));
        // Presets start below the "presets" label, and the custom row leaves 17 px for its label
        // and the small control buttons.
        int presetOffset = 19, customOffset = presetOffset + presetRows * STEP + 17;
        // The extra 12 px holds the status line, which is only non-empty in edit mode or with no
        // selection.
        panelHeight = customOffset + TILE + PADDING + (editingCustoms || !selected ? 12 : 0);
        // Places the panel 3 px above the toggle, but never above y = 3.
        top = Math.max(3, toggle.getY() - panelHeight - 3); customGridY = top + customOffset;
        for (int i = 0; i < presets.length; i++) addPreset(presets[i], tileX(i), top + presetOffset + i / columns * STEP, canDeploy);
        List<CustomFormation> visible = custom.subList(page * columns, Math.min(custom.size(), (page + 1) * columns));
        // Custom tiles get a page-local index below columns, so tileX keeps them on one row.
        for (int i = 0; i < visible.size(); i++) addCustom(visible.get(i), tileX(i), customGridY, canDeploy);
        addCustomControls();
    }

    /**
     * The index wraps by column; preset rows get their y from index / columns in the caller.
     */
    private int tileX(int index) { return left + PADDING + index % columns * STEP; }

    private void addPreset(AdvancedFormation formation, int x, int y, boolean canDeploy) {
        Component name = Component.translatable(formation.getTranslationKey());
        FormationTile button = new FormationTile(x, y, name, b -> deploy(formation, null), (g, tx, ty) ->
                g.blit(formation.getTexture(), tx + 2, ty + 2, PRESET_ICON, PRESET_ICON, 0f, 0f,
                        PRESET_TEXTURE_SIZE, PRESET_TEXTURE_SIZE, PRESET_TEXTURE_SIZE, PRESET_TEXTURE_SIZE));
        button.setTooltip(Tooltip.create(name.copy().append("\n").append(Component.translatable(formation.getDescriptionTranslationKey()))));
        button.active = canDeploy; buttons.add(button);
    }

    private void addCustom(CustomFormation formation, int x, int y, boolean canDeploy) {
        Component name = Component.literal(formation.name());
        // In edit mode a click opens the editor for this formation rather than deploying it.
        FormationTile button = new FormationTile(x, y, name, b -> { if (editingCustoms) minecraft.setScreen(new FormationEditorScreen(this, library, formation)); else deploy(null, formation); }, createPreview(formation));
        button.setTooltip(Tooltip.create(name.copy().append("\n").append(text(editingCustoms ? "custom_edit_hint" : "custom_deploy_hint"))));
        // In edit mode tiles depend on library editing being allowed, not on whether deployment is
        // possible.
        button.active = editingCustoms ? library.canEdit() : canDeploy; buttons.add(button);
    }

    // Scales the slot grid so it fits centred inside a tile.
    private static Icon createPreview(CustomFormation formation) {
        List<CustomFormation.Slot> slots = formation.slots();
        // orElseThrow means a formation must have at least one slot.
        int minColumn = slots.stream().mapToInt(CustomFormation.Slot::column).min().orElseThrow();
        int maxColumn = slots.stream().mapToInt(CustomFormation.Slot::column).max().orElseThrow();
        // The row range comes from the first and last slot, so this relies on slots being ordered
        // by row.
        int minRow = slots.get(0).row(), maxRow = slots.get(slots.size() - 1).row();
        int width = maxColumn - minColumn + 1, height = maxRow - minRow + 1;
        // Largest spacing that fits the longest span into 16 px, capped at 4: 5 wide gives 16 / 4
        // = 4, 9 wide gives 16 / 8 = 2, and a single slot gives 16, capped to 4.
        int step = Math.min(4, (PRESET_TEXTURE_SIZE - 5) / Math.max(1, Math.max(width, height) - 1));
        // Two-pixel dots need a step of at least 3 so that neighbouring dots do not touch.
        int dot = step >= 3 ? 2 : 1;
        // Centres a drawn span of (width - 1) * step + dot; width 5, step 4, dot 2 gives (21 - 20
        // + 4 - 2) / 2 = 1, leaving an 18 px span inside 21.
        int startX = (PRESET_TEXTURE_SIZE - width * step + step - dot) / 2;
        int startY = (PRESET_TEXTURE_SIZE - height * step + step - dot) / 2;
        return (g, x, y) -> {
            for (CustomFormation.Slot slot : slots) {
                int pixelX = x + startX + (slot.column() - minColumn) * step;
                int pixelY = y + startY + (slot.row() - minRow) * step;
                g.fill(pixelX, pixelY, pixelX + dot, pixelY + dot, FormationEditorScreen.slotColor(slot.kind()));
            }
        };
    }

    private void addCustomControls() {
        // Controls sit right-aligned in the header row above the custom tiles: the gear at the
        // edge, "+" 17 px to its left, and the page arrows further left.
        int rightX = left + panelWidth - PADDING - 14, middleX = rightX - 3 - 14, buttonY = customGridY - 16;
        smallButton("+", text("new_formation"), middleX, buttonY, b -> minecraft.setScreen(new FormationEditorScreen(this, library, null))).active = library.canAdd();
        // Toggling edit mode rebuilds every tile so their actions and tooltips switch.
        GearButton gear = new GearButton(rightX, buttonY, b -> { editingCustoms = !editingCustoms; refresh(null); });
        gear.setTooltip(Tooltip.create(text("edit_custom_formation"))); gear.active = library.canEdit() && !library.formations().isEmpty(); buttons.add(gear);
        // Page arrows exist only when the customs need more than one page.
        if (pageCount > 1) {
            smallButton("<", text("previous_page"), middleX - 34, buttonY, b -> changePage(-1)).active = page > 0;
            smallButton(">", text("next_page"), middleX - 17, buttonY, b -> changePage(1)).active = page + 1 < pageCount;
        }
    }

    void returnFromEditor(CustomFormation selected) {
        // When the command screen is in hold-key mode and its key is no longer down, the editor
        // closes the command screen too instead of returning to it.
        if (!RecruitsClientConfig.CommandScreenToggle.get() && !ModShortcuts.COMMAND_SCREEN_KEY.isDown()) { close(); parent.onClose(); return; }
        minecraft.setScreen(parent); FormationPanel panel = find(parent);
        // Reopening the parent can put a different panel in its children, so state is copied onto
        // whatever find returns, but only if the parent really became the current screen.
        if (minecraft.screen == parent && panel != null) { panel.library = library; panel.page = page; panel.revealOnOpen = selected; }
    }

    /**
     * Out-of-range moves are ignored, so scrolling or clicking past either end does nothing.
     */
    private void changePage(int delta) { int next = page + delta; if (next >= 0 && next < pageCount) { page = next; refresh(null); } }
    private Button smallButton(String symbol, Component help, int x, int y, Button.OnPress action) {
        // Narration speaks the help text instead of the bare symbol.
        Button button = Button.builder(Component.literal(symbol), action).bounds(x, y, 14, 14).tooltip(Tooltip.create(help)).createNarration(s -> help.copy()).build();
        buttons.add(button); return button;
    }
    private void deploy(AdvancedFormation formation, CustomFormation custom) {
        // The selection may have emptied since the last refresh, so the rebuild disables the
        // tiles.
        List<UUID> groups = CommandTargetOrder.getSelectedGroupIds(); if (groups.isEmpty()) { refresh(null); return; }
        // Exactly one of formation and custom is non-null; the tight and hold flags are copied
        // from the command screen's current settings.
        boolean tight = CommandScreen.tightFormation, hold = CommandScreen.holdFormation;
        if (DragDeployController.isEnabled()) { if (custom != null) DragDeployController.begin(custom, groups, tight, hold); else DragDeployController.begin(formation, groups, tight, hold); }
        else { Vec3 target = lookTarget(); if (target != null) { ArmyNetwork.sendToServer(custom != null ? new C2SAdvancedFormationPacket(custom, groups, target, null, tight, hold) : new C2SAdvancedFormationPacket(formation, groups, target, null, tight, hold)); parent.onClose(); } else refresh(null); }
    }
    /**
     * Picks up to 200 blocks including fluids, and gives null for a miss or a non-block hit; it
     * needs a non-null player.
     */
    private Vec3 lookTarget() { HitResult hit = minecraft.player.pick(200, 1, true); return hit instanceof BlockHitResult && hit.getType() != HitResult.Type.MISS ? hit.getLocation() : null; }
    /**
     * Buttons are cleared so closed tiles no longer receive events, and focus returns to the
     * toggle.
     */
    public void close() { open = false; editingCustoms = false; restoreUnderlyingWidgets(); this.setFocused(null); parent.setFocused(toggle); buttons.clear(); }

    public void click(double mouseX, double mouseY, int button) {
        // A click on the toggle closes only the panel and plays its sound for the left button,
        // while a click anywhere else outside closes the command screen as well.
        if (!isMouseOver(mouseX, mouseY)) { if (toggle.isMouseOver(mouseX, mouseY)) { if (button == 0) toggle.playDownSound(minecraft.getSoundManager()); close(); } else { close(); parent.onClose(); } return; }
        parent.setFocused(this);
        // A handled click may have run refresh and replaced the list, so focus goes to the button
        // only if it still exists.
        for (Button child : buttons) if (child.mouseClicked(mouseX, mouseY, button)) { if (buttons.contains(child)) this.setFocused(child); return; }
    }
    public List<Button> children() { return buttons; }
    /**
     * Always false while closed, which sends clicks down the outside path in click.
     */
    public boolean isMouseOver(double mouseX, double mouseY) { return open && mouseX >= left && mouseY >= top && mouseX < left + panelWidth && mouseY < top + panelHeight; }
    public ScreenRectangle getRectangle() { return new ScreenRectangle(left, top, panelWidth, panelHeight); }
    /**
     * Wheel up moves to the previous page; the scroll is consumed even at either end.
     */
    public boolean mouseScrolled(double mx, double my, double sx, double sy) { if (sy != 0) changePage(sy > 0 ? -1 : 1); return true; }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        if (!open) return false;
        // Escape closes only the panel and leaves the command screen open.
        if (key == GLFW.GLFW_KEY_ESCAPE) { close(); parent.setFocused(toggle); return true; }
        // Lets the focused button handle keys such as Enter first.
        if (super.keyPressed(key, scan, modifiers)) return true;
        FocusNavigationEvent event = switch (key) {
            case GLFW.GLFW_KEY_TAB -> new FocusNavigationEvent.TabNavigation(!Screen.hasShiftDown());
            case GLFW.GLFW_KEY_RIGHT -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.RIGHT);
            case GLFW.GLFW_KEY_LEFT -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.LEFT);
            case GLFW.GLFW_KEY_DOWN -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.DOWN);
            case GLFW.GLFW_KEY_UP -> new FocusNavigationEvent.ArrowNavigation(ScreenDirection.UP);
            default -> null;
        };
        if (event == null) return false;
        ComponentPath path = nextFocusPath(event);
        // Tab past the last button finds no path, so focus is cleared and the search retried to
        // wrap to the first button.
        if (path == null && key == GLFW.GLFW_KEY_TAB) { this.setFocused(null); path = nextFocusPath(event); }
        if (path != null) { this.setFocused(null); path.applyFocus(true); }
        // Navigation keys are consumed even when no button can take focus.
        return true;
    }
    @Override public NarratableEntry.NarrationPriority narrationPriority() { return open ? NarratableEntry.NarrationPriority.FOCUSED : NarratableEntry.NarrationPriority.NONE; }
    @Override public void updateNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, text("open")); if (this.getFocused() instanceof Button b) b.updateNarration(output.nest()); }

    /**
     * Draws nothing while closed; the z translation raises the panel above the parent's widgets.
     */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!open) return;
        graphics.pose().pushPose(); graphics.pose().translate(0, 0, 120);
        // Shadow offset 2 px, then body and border, then a highlight on the toggle to mark it as
        // open.
        graphics.fill(left + 2, top + 2, left + panelWidth + 2, top + panelHeight + 2, 0x88000000);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xFA171C24);
        graphics.renderOutline(left, top, panelWidth, panelHeight, 0xFF566676);
        graphics.renderOutline(toggle.getX(), toggle.getY(), toggle.getWidth(), toggle.getHeight(), 0xFFABC4DB);
        Font font = minecraft.font;
        graphics.drawString(font, text("presets"), left + PADDING, top + PADDING, 0xFFDEE8F0);
        graphics.drawString(font, text("custom"), left + PADDING, customGridY - 13, 0xFFDEE8F0);
        if (customEmpty) graphics.drawString(font, text("create_first"), left + PADDING, customGridY + 6, 0xFFB7C6D4);
        // Status sits just below the custom row, in the 12 px added to the height.
        graphics.drawString(font, status, left + PADDING, customGridY + TILE + 3, 0xFFB7C6D4);
        for (Button button : buttons) button.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popPose();
    }

    /**
     * All panel text comes from translation keys under the formation.commandgrouping prefix.
     */
    static Component text(String name, Object... args) { return Component.translatable("formation.commandgrouping." + name, args); }
    private record WidgetState(boolean active, Tooltip tooltip) {}
    @FunctionalInterface private interface Icon { void render(GuiGraphics graphics, int x, int y); }

    /**
     * Square tile with a custom background; the hover colour shows only when active, and inactive
     * tiles get a dark overlay.
     */
    private static final class FormationTile extends Button {
        private final Icon icon;
        private FormationTile(int x, int y, Component name, OnPress action, Icon icon) { super(x, y, TILE, TILE, name, action, DEFAULT_NARRATION); this.icon = icon; }
        @Override public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(); boolean hover = active && isHoveredOrFocused();
            graphics.fill(x, y, x + TILE, y + TILE, hover ? 0xFF4C5D70 : 0xFF2B3643);
            graphics.renderOutline(x, y, TILE, TILE, hover ? 0xFFABC4DB : 0xFF485868);
            icon.render(graphics, x, y); if (!active) graphics.fill(x + 1, y + 1, x + TILE - 1, y + TILE - 1, 0x66000000);
        }
    }

    private final class GearButton extends Button {
        private GearButton(int x, int y, OnPress action) { super(x, y, 14, 14, Component.empty(), action, DEFAULT_NARRATION); }
        @Override public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            // A 16 px gear texture is drawn at 8 px, inset 3 px so it is centred in the 14 px
            // button.
            graphics.blit(EDIT_GEAR_TEXTURE, getX() + 3, getY() + 3, 8, 8, 0f, 0f, 16, 16, 16, 16);
        }
    }
}
