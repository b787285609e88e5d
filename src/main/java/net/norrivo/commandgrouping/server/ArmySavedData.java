/*
 * Persists all armies plus extra compound data as one SavedData file in the overworld's data
 * storage, so every ServerLevel passed to get shares the same instance. get loads or creates the
 * current file and, once, copies armies and extra keys from the legacy file if the current one has
 * no armies. load and save round-trip the armies through Army's NBT list helpers together with a
 * migration flag, and mutators mark the data dirty so the game writes it.
 */
package net.norrivo.commandgrouping.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.norrivo.commandgrouping.army.Army;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ArmySavedData extends SavedData {
    private static final SavedData.Factory<ArmySavedData> FACTORY = new SavedData.Factory<>(
            ArmySavedData::new, ArmySavedData::load);
    private static final String FILE_ID = "commandgrouping_groupings";
    private static final String LEGACY_FILE_ID = "armyexpansion_armies";
    private static final String GROUPINGS_KEY = "commandGroupings";
    private static final String LEGACY_MIGRATION_KEY = "legacyMigrationComplete";

    /**
     * LinkedHashMap keeps insertion order, which sets the order in which findArmy,
     * getOwnedArmyForGroup and prune walk the armies.
     */
    private final Map<UUID, Army> armies = new LinkedHashMap<>();
    private final CompoundTag additionalData = new CompoundTag();
    private boolean legacyMigrationComplete;

    public static ArmySavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        ArmySavedData data = storage.computeIfAbsent(FACTORY, FILE_ID);
        // One-time copy of the legacy file's groupings and extra data into an empty current file.
        if (!data.legacyMigrationComplete) {
            // Legacy data is copied only when the current file has no armies, but the flag is set
            // either way, so a file that already had armies never pulls legacy data later.
            if (data.armies.isEmpty()) {
                ArmySavedData legacy = storage.get(FACTORY, LEGACY_FILE_ID);
                if (legacy != null) {
                    for (Army army : legacy.armies.values()) {
                        data.armies.put(army.getId(), army.copy());
                    }
                    for (String key : legacy.additionalData.getAllKeys()) {
                        // Keys already present in the current extras win over legacy ones.
                        if (!data.additionalData.contains(key)) {
                            data.additionalData.put(key, legacy.additionalData.get(key).copy());
                        }
                    }
                }
            }
            data.legacyMigrationComplete = true;
            data.setDirty();
        }
        return data;
    }

    public static ArmySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ArmySavedData data = new ArmySavedData();
        // A file that already holds a grouping list counts as migrated.
        data.legacyMigrationComplete = tag.getBoolean(LEGACY_MIGRATION_KEY)
                || tag.contains(GROUPINGS_KEY, Tag.TAG_LIST);
        for (Army army : Army.listFromNbt(tag)) {
            data.armies.put(army.getId(), army);
        }
        CompoundTag extras = Army.copyAdditionalListData(tag);
        // The flag lives in its own field and is removed here so extras do not hold a second copy;
        // save writes it back last.
        extras.remove(LEGACY_MIGRATION_KEY);
        data.additionalData.merge(extras);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Extras are merged first so that the army list and the migration flag overwrite any keys
        // with the same name.
        tag.merge(additionalData.copy());
        tag.merge(Army.listToNbt(armies.values()));
        tag.putBoolean(LEGACY_MIGRATION_KEY, legacyMigrationComplete);
        return tag;
    }

    public CompoundTag getAdditionalData() {
        return additionalData;
    }

    public Army getArmy(UUID id) {
        return armies.get(id);
    }

    /**
     * This is a live view of the map, so callers must not call putArmy or removeArmy while
     * iterating it.
     */
    public Collection<Army> getAllArmies() {
        return armies.values();
    }

    public void putArmy(Army army) {
        armies.put(army.getId(), army);
        setDirty();
    }

    public void removeArmy(UUID id) {
        armies.remove(id);
        setDirty();
    }
}
