/*
 * Lets the player paint roles onto a 9 by 7 grid to create or edit a custom formation, then saves
 * or deletes it through the library and returns to the parent panel. The constructor copies the
 * original formation's slots into the flat cells array. init lays out the panel, the name box, one
 * palette button per kind and the action buttons, fitting the cell size to the window height.
 * Clicks and drags paint cells, and each edit clears the error and rechecks whether Save is
 * enabled. Rendering draws the grid from the same array and shows either a hint or the last error
 * beneath it.
 */
package net.norrivo.commandgrouping.client.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.norrivo.commandgrouping.client.CustomFormationLibrary;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

final class FormationEditorScreen extends Screen {
	private static final int PANEL_HEIGHT = 234;
	private static final int CELL_SIZE = 16;

	private final FormationPanel parent;
	private final CustomFormationLibrary library;
	private final CustomFormation original;
	// 9 columns by 7 rows, stored row by row
	private final CustomFormation.Kind[] cells = new CustomFormation.Kind[CustomFormation.MAX_SLOTS];
	/**
	 * Indexed by Kind ordinal, so a kind's button is found with kind.ordinal().
	 */
	private final Button[] palette = new Button[CustomFormation.Kind.values().length];
	private CustomFormation.Kind brush = CustomFormation.Kind.ANY;
	private String name;
	private Button saveButton;
	private Component error = CommonComponents.EMPTY;
	private int left;
	private int top;
	private int panelWidth;
	private int gridX;
	private int gridY;
	private int cellSize;

	FormationEditorScreen(FormationPanel parent, CustomFormationLibrary library, CustomFormation original) {
		// A null original means a new formation is being created.
		super(FormationPanel.text(original == null ? "new_formation" : "edit_formation"));
		this.parent = parent;
		this.library = library;
		this.original = original;
		this.name = original == null ? "" : original.name();
		if (original != null) {
			for (CustomFormation.Slot slot : original.slots()) {
				// Slot rows must be 0 to 6 and columns 0 to 8. For example, row 2, column 4 maps
				// to index 22.
				this.cells[slot.row() * CustomFormation.COLUMNS + slot.column()] = slot.kind();
			}
		}
	}

	@Override
	protected void init() {
		// The panel is 248 pixels wide, but narrower windows shrink it to leave 6 pixels on each
		// side.
		this.panelWidth = Math.min(248, this.width - 12);
		this.left = (this.width - this.panelWidth) / 2;
		this.top = Math.max(2, (this.height - PANEL_HEIGHT) / 2);
		// The cell size fits seven rows into the height left below the panel top, minus the space
		// for the header, hint and buttons, clamped to 8 to 16. For example, height 240 gives top
		// 3 and (240-3-101)/7 = 19, so 16 is used, while height 200 gives 13.
		this.cellSize = Math.max(8, Math.min(CELL_SIZE, (this.height - this.top - 101) / CustomFormation.ROWS));
		this.gridX = (this.width - this.cellSize * CustomFormation.COLUMNS) / 2;
		this.gridY = this.top + 63;
		int innerWidth = this.panelWidth - 16;

		var nameBox = this.addRenderableWidget(new EditBox(this.font, this.left + 8, this.top + 20, innerWidth, 18, FormationPanel.text("name")));
		nameBox.setMaxLength(CustomFormation.MAX_NAME_LENGTH);
		nameBox.setValue(this.name);
		nameBox.setHint(FormationPanel.text("name"));

		// Four kinds share the inner width with three 3-pixel gaps. For example, innerWidth 232
		// gives (232-9)/4 = 55.
		int paletteWidth = (innerWidth - 9) / 4;
		for (CustomFormation.Kind kind : CustomFormation.Kind.values()) {
			this.palette[kind.ordinal()] = this.button(
				label(kind), this.left + 8 + kind.ordinal() * (paletteWidth + 3), this.top + 41, paletteWidth, pressed -> this.selectBrush(kind)
			);
		}
		// This must run after every palette button exists, because selectBrush reads all of them.
		// It starts the current brush's button disabled.
		this.selectBrush(this.brush);

		int bottom = this.gridY + this.cellsHeight() + 20;
		if (this.original != null) {
			this.button(FormationPanel.text("delete"), this.left + 8, bottom, 48, pressed -> this.deleteFormation());
		}
		// saveButton must be assigned before the responder and updateSave below, which both
		// dereference it.
		this.saveButton = this.button(FormationPanel.text("save"), this.left + this.panelWidth - 112, bottom, 50, pressed -> this.save());
		this.button(CommonComponents.GUI_CANCEL, this.left + this.panelWidth - 59, bottom, 51, pressed -> this.onClose());

		nameBox.setResponder(value -> {
			this.name = value;
			this.error = CommonComponents.EMPTY;
			this.updateSave();
		});
		this.updateSave();
	}

	private int cellsHeight() {
		return this.cellSize * CustomFormation.ROWS;
	}

	private void selectBrush(CustomFormation.Kind kind) {
		this.brush = kind;
		for (CustomFormation.Kind choice : CustomFormation.Kind.values()) {
			// The selected kind's button is disabled, which marks it as the current brush.
			this.palette[choice.ordinal()].active = choice != this.brush;
		}
	}

	private Button button(Component label, int x, int y, int width, Button.OnPress action) {
		return this.addRenderableWidget(Button.builder(label, action).bounds(x, y, width, 17).build());
	}

	@Override
	public boolean mouseClicked(double x, double y, int button) {
		// Painting takes priority, and clicks outside the grid fall through to the widgets.
		return this.paint(x, y, button) || super.mouseClicked(x, y, button);
	}

	@Override
	public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		return this.paint(x, y, button) || super.mouseDragged(x, y, button, dx, dy);
	}

	// Left button paints the current brush, right button clears the cell.
	private boolean paint(double x, double y, int button) {
		// Only the left (0) and right (1) buttons paint. The bounds are half-open, so the far edge
		// belongs to no cell.
		if ((button != 0 && button != 1)
			|| x < this.gridX
			|| y < this.gridY
			|| x >= this.gridX + this.cellSize * CustomFormation.COLUMNS
			|| y >= this.gridY + this.cellsHeight()) {
			return false;
		}
		// For example, with cellSize 16, x = gridX + 37 gives column 2.
		int column = (int)(x - this.gridX) / this.cellSize;
		int row = (int)(y - this.gridY) / this.cellSize;
		this.cells[row * CustomFormation.COLUMNS + column] = button == 0 ? this.brush : null;
		this.error = CommonComponents.EMPTY;
		this.updateSave();
		return true;
	}

	private void updateSave() {
		// Save needs a non-blank name and at least one painted cell. Duplicate names are only
		// detected when Save is pressed.
		this.saveButton.active = !this.name.isBlank() && Arrays.stream(this.cells).anyMatch(kind -> kind != null);
	}

	private void save() {
		String normalized = this.name.strip();
		if (!this.library.nameAvailable(normalized, this.original)) {
			this.error = FormationPanel.text("duplicate_name");
			return;
		}
		List<CustomFormation.Slot> slots = new ArrayList<>();
		for (int index = 0; index < this.cells.length; index++) {
			if (this.cells[index] != null) {
				// This reverses the constructor's mapping, so index 22 becomes column 4, row 2.
				// Slots come out row by row.
				slots.add(new CustomFormation.Slot(index % CustomFormation.COLUMNS, index / CustomFormation.COLUMNS, this.cells[index]));
			}
		}
		CustomFormation updated = new CustomFormation(normalized, slots);
		// On failure the editor stays open and shows the error.
		if (this.library.save(this.original, updated)) {
			this.parent.returnFromEditor(updated);
		} else {
			this.error = FormationPanel.text("save_failed");
		}
	}

	private void deleteFormation() {
		// The delete button is only added when original is non-null, so original is set here.
		if (this.library.delete(this.original)) {
			this.parent.returnFromEditor(null);
		} else {
			this.error = FormationPanel.text("save_failed");
		}
	}

	@Override
	public void onClose() {
		// Cancel, Escape, and a successful delete all hand null back to the parent.
		this.parent.returnFromEditor(null);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.renderTransparentBackground(graphics);
		// The panel extends 43 pixels below the grid, covering the hint line and the button row,
		// which sits at +20 and is 17 pixels high.
		graphics.fill(this.left, this.top, this.left + this.panelWidth, this.gridY + this.cellsHeight() + 43, 0xEB171C24);
		graphics.renderOutline(this.left, this.top, this.panelWidth, this.gridY + this.cellsHeight() + 43 - this.top, 0xFF566676);
		graphics.drawCenteredString(this.font, this.title, this.width / 2, this.top + 7, 0xFFFFFFFF);
		graphics.drawString(this.font, FormationPanel.text("front"), this.left + 7, this.gridY + 2, 0xFFB7C6D4);
		for (int index = 0; index < this.cells.length; index++) {
			int x = this.gridX + index % CustomFormation.COLUMNS * this.cellSize;
			int y = this.gridY + index / CustomFormation.COLUMNS * this.cellSize;
			boolean hover = mouseX >= x && mouseX < x + this.cellSize && mouseY >= y && mouseY < y + this.cellSize;
			CustomFormation.Kind kind = this.cells[index];
			// Each fill stops one pixel short, which leaves a gap between cells.
			graphics.fill(x, y, x + this.cellSize - 1, y + this.cellSize - 1, kind == null ? 0xFF34414F : slotColor(kind));
			if (hover) {
				graphics.renderOutline(x, y, this.cellSize - 1, this.cellSize - 1, 0xFFFFFFFF);
			}
			if (kind != null) {
				this.drawRoleGlyph(graphics, kind, x, y);
			}
		}
		// An empty error means nothing has failed since the last edit, so the painting hint is
		// shown instead.
		Component hint = this.error.getString().isEmpty() ? FormationPanel.text("paint_hint") : this.error;
		graphics.drawCenteredString(this.font, hint, this.width / 2, this.gridY + this.cellsHeight() + 7, this.error.getString().isEmpty() ? 0xFFB7C6D4 : 0xFFFFA18C);
	}

	private static Component label(CustomFormation.Kind kind) {
		// The key comes from the lowercased constant name, so MELEE becomes role_melee.
		// Locale.ROOT keeps the lowercasing independent of the user's locale.
		return FormationPanel.text("role_" + kind.name().toLowerCase(Locale.ROOT));
	}

	private void drawRoleGlyph(GuiGraphics graphics, CustomFormation.Kind kind, int x, int y) {
		String letter = switch (kind) {
			case ANY -> "A";
			case MELEE -> "M";
			case RANGED -> "R";
			case CAVALRY -> "C";
		};
		// The letter is scaled to the cell but capped at 1.5. With a line height of 9, a 16-pixel
		// cell gives 1.78, so 1.5 is used, and an 8-pixel cell gives about 0.89.
		float scale = Math.min(1.5F, this.cellSize / (float)this.font.lineHeight);
		graphics.pose().pushPose();
		// Translating to the cell centre before scaling makes the letter grow around the centre.
		// pushPose and popPose keep the transform from affecting later drawing.
		graphics.pose().translate(x + this.cellSize / 2.0F, y + this.cellSize / 2.0F, 0.0F);
		graphics.pose().scale(scale, scale, 1.0F);
		graphics.drawCenteredString(this.font, letter, 0, -this.font.lineHeight / 2, 0xFFFFFFFF);
		graphics.pose().popPose();
	}

	/**
	 * Package-private so other screens can share the same role colours.
	 */
	static int slotColor(CustomFormation.Kind kind) {
		return switch (kind) {
			case ANY -> 0xFF766C62;
			case MELEE -> 0xFFB70D0D;
			case RANGED -> 0xFF2887D0;
			case CAVALRY -> 0xFFC49A16;
		};
	}
}
