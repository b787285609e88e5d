/*
 * Stores a player's custom formations in an NBT file named with their UUID under
 * config/commandgrouping. The constructor loads the file once. Each save or delete builds a new
 * list, writes it in full, and replaces the in-memory list only after the write succeeds. A failed
 * load marks the library unreadable, which blocks all later adds, edits and writes.
 */
package net.norrivo.commandgrouping.client;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.norrivo.commandgrouping.CommandGrouping;
import net.norrivo.commandgrouping.formation.CustomFormation;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public final class CustomFormationLibrary {
    /**
     * Caps both how many entries load() reads and when canAdd() refuses new ones.
     */
    public static final int LIMIT = 48;

    private final Path file;
    private List<CustomFormation> formations;
    /**
     * Set to false only by a failed load. After that, write() refuses everything, so the file on
     * disk is never replaced by a partial list.
     */
    private boolean readable = true;

    public CustomFormationLibrary(Minecraft client) {
        // Dereferences client.player, so the library must be created while a player exists.
        this.file = client.gameDirectory.toPath()
                .resolve("config")
                .resolve("commandgrouping")
                .resolve("formations-" + client.player.getUUID() + ".nbt");
        this.formations = load();
    }

    public List<CustomFormation> formations() {
        // Returns an unmodifiable copy, so callers cannot change the stored list.
        return List.copyOf(formations);
    }

    public boolean canAdd() {
        return readable && formations.size() < LIMIT;
    }

    public boolean canEdit() {
        return readable;
    }

    /**
     * Names are compared case-insensitively. Passing the formation being edited as original
     * excludes that exact object (checked by reference), so it may keep its own name.
     */
    public boolean nameAvailable(String name, CustomFormation original) {
        return formations.stream()
                .noneMatch(formation -> formation != original && formation.name().equalsIgnoreCase(name));
    }

    public boolean save(CustomFormation original, CustomFormation updated) {
        var next = new ArrayList<>(formations);
        // A null original means add. Otherwise original is located with indexOf, which uses
        // equals, and is replaced in its position; if it isn't found, nothing is written.
        if (original == null) {
            if (!canAdd()) return false;
            next.add(updated);
        } else {
            int index = next.indexOf(original);
            if (index < 0) return false;
            next.set(index, updated);
        }
        return write(next);
    }

    public boolean delete(CustomFormation formation) {
        var next = new ArrayList<>(formations);
        // Short-circuits, so nothing is written when the formation isn't in the list.
        return next.remove(formation) && write(next);
    }

    private List<CustomFormation> load() {
        var loaded = new ArrayList<CustomFormation>();
        try {
            var root = NbtIo.read(file);
            // A null root is treated as no saved formations.
            if (root == null) return loaded;
            var tags = root.getList("formations", Tag.TAG_COMPOUND);
            // Entries beyond LIMIT on disk are dropped here, and the next write saves only the
            // loaded ones. For example, a file holding 50 entries loads 48 of them.
            for (int i = 0; i < Math.min(tags.size(), LIMIT); i++) {
                var tag = tags.getCompound(i);
                loaded.add(CustomFormation.fromPackedSlots(tag.getString("name"), tag.getIntArray("slots")));
            }
        } catch (IOException | IllegalArgumentException exception) {
            readable = false;
            CommandGrouping.LOGGER.warn("Could not read custom formations", exception);
        }
        return loaded;
    }

    private boolean write(List<CustomFormation> next) {
        if (!readable) return false;
        var root = new CompoundTag();
        var tags = new ListTag();
        for (var formation : next) {
            var tag = new CompoundTag();
            tag.putString("name", formation.name());
            tag.putIntArray("slots", formation.packedSlots());
            tags.add(tag);
        }
        root.put("formations", tags);

        // Write to a temporary file first, then move it over the target
        Path temp = null;
        try {
            Files.createDirectories(file.getParent());
            temp = Files.createTempFile(file.getParent(), "formations-", ".tmp");
            NbtIo.write(root, temp);
            try {
                // If the atomic move is not supported, this falls back to a plain replacing move.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            // Updated only after the move succeeds, so a failed write leaves the in-memory list
            // matching the old file.
            formations = next;
            return true;
        } catch (IOException exception) {
            CommandGrouping.LOGGER.warn("Could not save custom formations", exception);
            return false;
        } finally {
            // After a successful move the temp file no longer exists, so this only clears
            // leftovers from a failed write. A failed cleanup is logged but does not change the
            // result.
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException exception) {
                    CommandGrouping.LOGGER.warn("Could not remove temporary formation file", exception);
                }
            }
        }
    }
}
