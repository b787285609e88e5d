/*
 * Classifies troops as melee, ranged or cavalry, with UNKNOWN as the catch-all result.
 */
package net.norrivo.commandgrouping.formation;

public enum TroopRole {
    MELEE,
    RANGED,
    CAVALRY,
    UNKNOWN;

    public static TroopRole fromGroupImage(int image) {
        return switch (image) {
            case 0, 1, 14, 17 -> MELEE;
            case 2, 3, 4, 18, 19 -> RANGED;
            case 5, 6 -> CAVALRY;
            // Any image number not listed above, including negatives, maps to UNKNOWN.
            default -> UNKNOWN;
        };
    }
}
