/*
 * Validates and stores a named set of painted cells on a 9-by-7 grid, each tagged with a slot
 * kind, and converts it to and from a flat int array. The constructor strips the name, bounds name
 * length and slot count, and rejects two slots on one cell. It then re-sorts the slots by
 * row-major index, so every instance, including one rebuilt from packed ints, lists its slots
 * front row first and left to right.
 */
package net.norrivo.commandgrouping.formation;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A finite, named formation painted on the 9-by-7 in-game formation editor grid. */
public record CustomFormation(String name, List<Slot> slots) {
    public static final int COLUMNS = 9;
    public static final int ROWS = 7;
    public static final int MAX_SLOTS = COLUMNS * ROWS;
    public static final int MAX_NAME_LENGTH = 32;

    public CustomFormation {
        name = name.strip();
        if (name.isEmpty() || name.length() > MAX_NAME_LENGTH || slots.isEmpty() || slots.size() > MAX_SLOTS)
            throw new IllegalArgumentException("Invalid formation name or slot count");
        Set<Integer> seen = new HashSet<>();
        for (Slot slot : slots)
            if (!seen.add(slot.index()))
                throw new IllegalArgumentException("Multiple slots at the same position");

        // Later code relies on this order: the first slot has the smallest row and the last slot
        // the largest.
        slots = slots.stream().sorted(Comparator.comparingInt(Slot::index)).toList();
    }

    /** Column and row are packed together with the slot's role preference. */
    public int[] packedSlots() {
        // Each slot becomes its index times the kind count plus the kind ordinal; column 2, row 1,
        // RANGED gives (1*9+2)*4+2 = 46.
        return slots.stream()
                .mapToInt(slot -> slot.index() * Kind.values().length + slot.kind().ordinal())
                .toArray();
    }

    public static CustomFormation fromPackedSlots(String name, int[] packedSlots) {
        // A formation must contain at least one slot and no more than the grid holds.
        if (packedSlots.length == 0 || packedSlots.length > MAX_SLOTS)
            throw new IllegalArgumentException("Invalid formation slot count");
        Kind[] kinds = Kind.values();
        return new CustomFormation(name, Arrays.stream(packedSlots)
                .mapToObj(packed -> {
                    // Valid values run from 0 to 63*4-1 = 251; 46 decodes to index 11, column 2,
                    // row 1, RANGED. Array order does not matter because the constructor re-sorts,
                    // and it also rejects duplicates.
                    if (packed < 0 || packed >= MAX_SLOTS * kinds.length)
                        throw new IllegalArgumentException("Invalid formation slot");
                    int index = packed / kinds.length;
                    return new Slot(index % COLUMNS, index / COLUMNS, kinds[packed % kinds.length]);
                })
                .toList());
    }

    public record Slot(int column, int row, Kind kind) {
        public Slot {
            if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS || kind == null)
                throw new IllegalArgumentException("Invalid formation slot");
        }

        int index() {
            return row * COLUMNS + column;
        }
    }

    public enum Kind {
        ANY(null),
        MELEE(TroopRole.MELEE),
        RANGED(TroopRole.RANGED),
        CAVALRY(TroopRole.CAVALRY);

        private final TroopRole role;

        Kind(TroopRole role) {
            this.role = role;
        }

        /** The role that is placed on this slot first, or null if any role may take it. */
        public TroopRole preferredRole() {
            return role;
        }
    }
}
