/*
 * Converts a recruit count into a width-by-depth footprint in three ways: one rank or two, ranks
 * bounded by a given width and spacing, or a march column two wide. Counts below one are treated
 * as one, so every footprint is at least 1 by 1.
 */
package net.norrivo.commandgrouping.formation;

/**
 * Helpers for calculating formation footprints from recruit counts.
 */
public final class FormationMath {
    private FormationMath() {
    }

    /**
     * Calculates a width-depth footprint. Up to twenty recruits stand in a single rank; larger
     * groups form two ranks.
     */
    public static UnitFootprint calculateFootprint(int recruitCount) {
        int safeCount = Math.max(1, recruitCount);
        // Past twenty recruits the width is ceil(n/2), so the depth is always 2: 21 recruits give
        // 11 by 2.
        int width = safeCount <= 20 ? safeCount : (safeCount + 1) / 2;
        int depth = (int) Math.ceil((double) safeCount / width);
        return new UnitFootprint(width, depth);
    }

    /**
     * Calculates a footprint whose rank fits the given width at the given member spacing, falling
     * back to {@link #calculateFootprint(int)} when either value is not a positive finite number.
     */
    public static UnitFootprint calculateFootprintForWidth(int recruitCount, double formationWidth,
            double minimumRecruitSeparation) {
        int safeCount = Math.max(1, recruitCount);
        if (!Double.isFinite(formationWidth) || formationWidth <= 0
                || !Double.isFinite(minimumRecruitSeparation) || minimumRecruitSeparation <= 0)
            return calculateFootprint(safeCount);

        // Counts the recruits spaced at the separation that fit from edge to edge, both ends
        // included. Width 4 and separation 1.5 give floor(2.67)+1 = 3, so 10 recruits form 3 by 4.
        int maximumWidth = Math.max(1, (int) Math.floor(formationWidth / minimumRecruitSeparation) + 1);
        int width = Math.min(maximumWidth, safeCount);
        return new UnitFootprint(width, (int) Math.ceil((double) safeCount / width));
    }

    /**
     * Calculates a march column two recruits wide. One recruit stands alone.
     */
    public static UnitFootprint calculateColumnFootprint(int recruitCount) {
        int safeCount = Math.max(1, recruitCount);
        int width = Math.min(2, safeCount);
        // Depth rounds up, so an odd count leaves the last row half filled: 5 recruits give 2 by
        // 3.
        return new UnitFootprint(width, (int) Math.ceil((double) safeCount / width));
    }

    public record UnitFootprint(int width, int depth) {
    }
}
