// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: saved data by id, read from and
// written to <id>.dat files (uncompressed NBT) in the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Path directory;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path directory) {
        this.directory = directory;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = get(factory, id);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(id, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String id) {
        SavedData cached = cache.get(id);
        if (cached != null)
            return (T) cached;
        try {
            CompoundTag root = NbtIo.read(file(id));
            if (root == null)
                return null;
            T data = factory.deserializer().apply(root.getCompound("data"), REGISTRIES);
            cache.put(id, data);
            return data;
        } catch (IOException exception) {
            // A read failure throws here; Minecraft logs the error and treats the data as absent.
            throw new UncheckedIOException("Could not read saved data " + id, exception);
        }
    }

    /** Writes every dirty entry. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty())
                continue;
            CompoundTag root = new CompoundTag();
            root.put("data", entry.getValue().save(new CompoundTag(), REGISTRIES));
            try {
                Files.createDirectories(directory);
                NbtIo.write(root, file(entry.getKey()));
            } catch (IOException exception) {
                // A write failure throws and ends the loop; Minecraft logs it instead.
                throw new UncheckedIOException("Could not write saved data " + entry.getKey(), exception);
            }
            entry.getValue().setDirty(false);
        }
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }
}
