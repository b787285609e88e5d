// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members this mod and its host use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private static final int ANY_NUMERIC = 99;

    private final Map<String, Tag> tags = new HashMap<>();

    public CompoundTag() {
    }

    public Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int id = tag.getId();
        return id == type || type == ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    // UUIDs are stored as four ints, most significant first.
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key))
            throw new IllegalArgumentException("Expected UUID-Tag under '" + key + "' to be an int array of length 4");
        int[] parts = ((IntArrayTag) tags.get(key)).getAsIntArray();
        long most = (long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL;
        long least = (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL;
        return new UUID(most, least);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? tags.get(key).getAsString() : "";
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public int getInt(String key) {
        // A DoubleTag converts by truncating toward zero here, so -1.5 reads as -1, while
        // Minecraft's getInt floors it to -2; getLong and getBoolean likewise truncate where
        // Minecraft floors, so -0.5 reads as false here but true there.
        return number(key).intValue();
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
    }

    // The stored list when its elements have the asked type (or it is empty), else a new empty list.
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType))
            return list;
        return new ListTag();
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    // Any numeric tag converts to the asked width; a missing or non-numeric value reads as zero.
    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof ByteTag t) return t.getAsNumber();
        if (tag instanceof IntTag t) return t.getAsNumber();
        if (tag instanceof LongTag t) return t.getAsNumber();
        if (tag instanceof DoubleTag t) return t.getAsNumber();
        return 0;
    }

    // Copies the other tag's entries in; compounds present on both sides are merged recursively.
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag compound && tags.get(entry.getKey()) instanceof CompoundTag mine)
                mine.merge(compound);
            else
                put(entry.getKey(), value.copy());
        }
        return this;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder("{");
        for (String key : keys) {
            if (builder.length() > 1) builder.append(',');
            builder.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quote(key));
            builder.append(':').append(tags.get(key));
        }
        return builder.append('}').toString();
    }
}
