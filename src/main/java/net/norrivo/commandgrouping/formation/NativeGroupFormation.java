/*
 * Lists native group formations, each holding an index that fromRecruitsIndex searches and that
 * getRecruitsIndex exposes.
 */
package net.norrivo.commandgrouping.formation;

import javax.annotation.Nullable;

public enum NativeGroupFormation {
    NONE(0),
    LINE(1),
    SQUARE(2),
    TRIANGLE(3),
    HCIRCLE(4),
    HSQUARE(5),
    VFORM(6),
    CIRCLE(7),
    MOVEMENT(8);

    private final int recruitsIndex;

    NativeGroupFormation(int recruitsIndex) {
        this.recruitsIndex = recruitsIndex;
    }

    public int getRecruitsIndex() {
        return recruitsIndex;
    }

    @Nullable
    public static NativeGroupFormation fromRecruitsIndex(int index) {
        // Linear search over all constants; if no constant holds the index, the method returns
        // null.
        for (NativeGroupFormation formation : values()) {
            if (formation.recruitsIndex == index) {
                return formation;
            }
        }
        return null;
    }

    @Nullable
    public static NativeGroupFormation fromNetworkId(int id) {
        NativeGroupFormation[] values = values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
