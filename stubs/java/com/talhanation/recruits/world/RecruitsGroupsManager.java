// Stand-in for the Recruits mod's RecruitsGroupsManager: the server's groups, merges (a merged-away id keeps
// resolving to the group it was merged into), and their saved data.
package com.talhanation.recruits.world;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class RecruitsGroupsManager extends SavedData {
    private static final SavedData.Factory<RecruitsGroupsManager> FACTORY =
            new SavedData.Factory<>(RecruitsGroupsManager::new, RecruitsGroupsManager::load);

    private final Map<UUID, RecruitsGroup> groups = new LinkedHashMap<>();
    private final Map<UUID, UUID> mergedInto = new LinkedHashMap<>();

    public static RecruitsGroupsManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "recruits_groups");
    }

    public UUID resolveGroup(UUID id) {
        UUID current = id;
        for (int hops = 0; mergedInto.containsKey(current) && hops < mergedInto.size(); hops++)
            current = mergedInto.get(current);
        return current;
    }

    @Nullable
    public RecruitsGroup getGroup(UUID id) {
        return groups.get(resolveGroup(id));
    }

    public void addPatrolGroup(RecruitsGroup group, ServerLevel level) {
        groups.put(group.getUUID(), group);
        setDirty();
    }

    public List<RecruitsGroup> getPlayerGroups(ServerPlayer player) {
        return getPlayerGroups(player.getUUID());
    }

    public List<RecruitsGroup> getPlayerGroups(UUID player) {
        List<RecruitsGroup> result = new ArrayList<>();
        for (RecruitsGroup group : groups.values())
            if (!group.removed && group.getPlayerUUID().equals(player))
                result.add(group);
        return result;
    }

    @Nullable
    public RecruitsGroup getPlayersGroupByName(ServerPlayer player, String name) {
        for (RecruitsGroup group : getPlayerGroups(player))
            if (group.getName().equals(name))
                return group;
        return null;
    }

    /** Moves every member of source into destination, regroups the loaded recruits, and retires source. */
    public void mergeGroups(RecruitsGroup source, RecruitsGroup destination, ServerLevel level) {
        for (UUID member : source.getMembers()) {
            destination.addMember(member);
            if (level.getEntity(member) instanceof AbstractRecruitEntity recruit)
                recruit.setGroupUUID(destination.getUUID());
        }
        source.removed = true;
        groups.remove(source.getUUID());
        mergedInto.put(source.getUUID(), destination.getUUID());
        setDirty();
    }

    public void removeGroup(UUID id) {
        RecruitsGroup group = groups.remove(id);
        if (group != null)
            group.removed = true;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (RecruitsGroup group : groups.values())
            list.add(group.toNbt());
        tag.put("groups", list);
        ListTag merges = new ListTag();
        mergedInto.forEach((from, to) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("from", from);
            entry.putUUID("to", to);
            merges.add(entry);
        });
        tag.put("merged", merges);
        return tag;
    }

    private static RecruitsGroupsManager load(CompoundTag tag, HolderLookup.Provider registries) {
        RecruitsGroupsManager manager = new RecruitsGroupsManager();
        for (Tag entry : tag.getList("groups", Tag.TAG_COMPOUND)) {
            RecruitsGroup group = RecruitsGroup.fromNbt((CompoundTag) entry);
            manager.groups.put(group.getUUID(), group);
        }
        for (Tag entry : tag.getList("merged", Tag.TAG_COMPOUND))
            manager.mergedInto.put(((CompoundTag) entry).getUUID("from"), ((CompoundTag) entry).getUUID("to"));
        return manager;
    }
}
