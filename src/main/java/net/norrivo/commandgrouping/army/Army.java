/*
 * Models a named, owned set of group UUIDs with an icon index, and converts it to and from NBT,
 * either alone or as a list under a root tag. Keys beyond the core fields survive in
 * additionalData. Extension objects are built lazily from a copy of that data, told of each change
 * to the groups, and asked to write their state on save. Copying is a full NBT round trip.
 */
package net.norrivo.commandgrouping.army;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class Army {
    private static final String GROUPINGS_KEY = "commandGroupings";
    private static final String LEGACY_ARMIES_KEY = "armies";

    private final UUID id;
    private final UUID owner;
    /**
     * Insertion-ordered, so saved and returned order follows the order in which groups were added.
     */
    private final LinkedHashSet<UUID> groupIds;
    /**
     * Holds unknown keys as they were read. The tag is only ever copied and never handed out, so a
     * load and save keeps these keys even when no extension uses them.
     */
    private final CompoundTag additionalData;
    private final Map<Class<? extends Extension>, Extension> extensions = new LinkedHashMap<>();
    private String name;
    private int image;

    public Army(String name, UUID owner) {
        this(UUID.randomUUID(), name, owner, List.of(), 0);
    }

    public Army(UUID id, String name, UUID owner, Collection<UUID> groupIds) {
        this(id, name, owner, groupIds, 0);
    }

    public Army(UUID id, String name, UUID owner, Collection<UUID> groupIds, int image) {
        this(id, name, owner, groupIds, image, new CompoundTag());
    }

    private Army(UUID id, String name, UUID owner, Collection<UUID> groupIds, int image, CompoundTag additionalData) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.groupIds = new LinkedHashSet<>(groupIds);
        this.image = image;
        this.additionalData = additionalData;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public UUID getOwner() { return owner; }

    /**
     * Returns a copy, so edits must go through addGroup, removeGroup or setGroups, which notify
     * extensions. setGroups notifies even when nothing changed.
     */
    public LinkedHashSet<UUID> getGroupIds() { return new LinkedHashSet<>(groupIds); }

    public int getImage() { return image; }

    public void setImage(int image) { this.image = image; }

    public void addGroup(UUID groupId) {
        if (groupIds.add(groupId)) notifyGroupsChanged();
    }

    public void removeGroup(UUID groupId) {
        if (groupIds.remove(groupId)) notifyGroupsChanged();
    }

    public void setGroups(Collection<UUID> groupIds) {
        this.groupIds.clear();
        this.groupIds.addAll(groupIds);
        notifyGroupsChanged();
    }

    private void notifyGroupsChanged() {
        if (!extensions.isEmpty()) {
            // All extensions share one immutable snapshot, which later edits do not affect.
            List<UUID> groups = List.copyOf(groupIds);
            extensions.values().forEach(extension -> extension.groupsChanged(groups));
        }
    }

    // Lazily creates the extension of the given type from a copy of the unknown NBT data kept for this army.
    public <T extends Extension> T extension(Class<T> type, Function<CompoundTag, T> factory) {
        // The factory runs only on the first call for each type; later calls return the cached
        // instance whatever factory is passed. A new extension is seeded with the current groups
        // because it missed earlier notifications.
        return type.cast(extensions.computeIfAbsent(type, key -> {
            T extension = factory.apply(additionalData.copy());
            extension.groupsChanged(List.copyOf(groupIds));
            return extension;
        }));
    }

    public interface Extension {
        void save(CompoundTag tag);

        default void groupsChanged(Collection<UUID> groupIds) {}
    }

    public Army copy() {
        // The copy holds no live extensions. Their saved state becomes the copy's additional data,
        // from which they are rebuilt on request.
        return Army.fromNbt(toNbt());
    }

    public CompoundTag toNbt() {
        CompoundTag compoundTag = additionalData.copy();
        // Core fields are written last, so any extension key named id, name, owner, image or
        // groups is overwritten.
        extensions.values().forEach(extension -> extension.save(compoundTag));
        compoundTag.putUUID("id", id);
        compoundTag.putString("name", name);
        compoundTag.putUUID("owner", owner);
        compoundTag.putInt("image", image);
        ListTag groups = new ListTag();
        for (UUID groupId : groupIds) {
            CompoundTag group = new CompoundTag();
            group.putUUID("id", groupId);
            groups.add(group);
        }
        compoundTag.put("groups", groups);
        return compoundTag;
    }

    public static Army fromNbt(CompoundTag compoundTag) {
        LinkedHashSet<UUID> groups = new LinkedHashSet<>();
        // Entries without an id UUID are skipped and repeats collapse into one.
        for (Tag groupTag : compoundTag.getList("groups", Tag.TAG_COMPOUND)) {
            CompoundTag group = (CompoundTag) groupTag;
            if (group.hasUUID("id")) groups.add(group.getUUID("id"));
        }
        // Everything besides the core fields is preserved for extensions.
        CompoundTag additional = compoundTag.copy();
        for (String key : List.of("id", "name", "owner", "image", "groups")) additional.remove(key);
        return new Army(compoundTag.getUUID("id"), compoundTag.getString("name"),
                compoundTag.getUUID("owner"), groups, compoundTag.getInt("image"), additional);
    }

    public static CompoundTag listToNbt(Collection<Army> armies) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (Army army : armies) list.add(army.toNbt());
        root.put(GROUPINGS_KEY, list);
        return root;
    }

    public static List<Army> listFromNbt(CompoundTag root) {
        List<Army> armies = new ArrayList<>();
        if (root != null) {
            // Falls back to the legacy key when no current list is present.
            String key = root.contains(GROUPINGS_KEY, Tag.TAG_LIST) ? GROUPINGS_KEY : LEGACY_ARMIES_KEY;
            // getList yields an empty list when the key is missing or holds another element type,
            // so such a root gives no armies.
            for (Tag tag : root.getList(key, Tag.TAG_COMPOUND)) {
                armies.add(fromNbt((CompoundTag) tag));
            }
        }
        return armies;
    }

    public static CompoundTag copyAdditionalListData(CompoundTag root) {
        // A null root gives an empty tag; otherwise every key except the two army lists is kept.
        CompoundTag additional = root == null ? new CompoundTag() : root.copy();
        additional.remove(GROUPINGS_KEY);
        additional.remove(LEGACY_ARMIES_KEY);
        return additional;
    }
}
