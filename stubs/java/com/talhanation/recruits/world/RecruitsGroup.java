// Stand-in for the Recruits mod's RecruitsGroup: a named, owned group of recruit ids with an image and a
// client-side selection flag.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public class RecruitsGroup {
    private final UUID uuid;
    private final String name;
    private final UUID playerUUID;
    private final String playerName;
    private final int image;
    private final List<UUID> members = new ArrayList<>();
    private boolean disabled;
    public boolean removed;

    public RecruitsGroup(String name, Player player, int image) {
        this(name, player.getUUID(), player.getName().getString(), image);
    }

    public RecruitsGroup(String name, UUID playerUUID, String playerName, int image) {
        this(UUID.randomUUID(), name, playerUUID, playerName, image);
    }

    private RecruitsGroup(UUID uuid, String name, UUID playerUUID, String playerName, int image) {
        this.uuid = uuid;
        this.name = name;
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.image = image;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public int getImage() {
        return image;
    }

    public List<UUID> getMembers() {
        return List.copyOf(members);
    }

    public void addMember(UUID recruit) {
        if (!members.contains(recruit))
            members.add(recruit);
    }

    /** How many recruits belong to the group. */
    public int getSize() {
        return members.size();
    }

    /** How many recruits the group counts; this stand-in counts every member. */
    public int getCount() {
        return members.size();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", uuid);
        tag.putString("name", name);
        tag.putUUID("player", playerUUID);
        tag.putString("playerName", playerName);
        tag.putInt("image", image);
        tag.putBoolean("removed", removed);
        ListTag list = new ListTag();
        for (UUID member : members) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", member);
            list.add(entry);
        }
        tag.put("members", list);
        return tag;
    }

    public static RecruitsGroup fromNbt(CompoundTag tag) {
        RecruitsGroup group = new RecruitsGroup(tag.getUUID("uuid"), tag.getString("name"), tag.getUUID("player"),
                tag.getString("playerName"), tag.getInt("image"));
        group.removed = tag.getBoolean("removed");
        for (Tag entry : tag.getList("members", Tag.TAG_COMPOUND))
            group.members.add(((CompoundTag) entry).getUUID("id"));
        return group;
    }
}
