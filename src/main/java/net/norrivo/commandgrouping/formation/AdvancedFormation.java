/*
 * Defines formation presets, each with a string id, an ordered list of troop roles and three
 * layout flags. The id is used to build the texture path and the translation keys. fromNetworkId
 * turns a constant's ordinal back into the constant, so reordering constants changes which number
 * maps to which preset.
 */
package net.norrivo.commandgrouping.formation;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public enum AdvancedFormation {
    TRIPLE_MELEE_FRONT("triple_melee_front",
            List.of(TroopRole.MELEE, TroopRole.RANGED, TroopRole.CAVALRY),
            false),

    TRIPLE_RANGED_FRONT("triple_ranged_front",
            List.of(TroopRole.RANGED, TroopRole.MELEE, TroopRole.CAVALRY),
            false),

    DOUBLE_MELEE_FRONT("double_melee_front",
            List.of(TroopRole.MELEE, TroopRole.RANGED),
            false),

    DOUBLE_RANGED_FRONT("double_ranged_front",
            List.of(TroopRole.RANGED, TroopRole.MELEE),
            false),

    DOUBLE_MELEE_CAVALRY("double_melee_cavalry",
            List.of(TroopRole.MELEE, TroopRole.CAVALRY),
            false),

    /**
     * Both wing presets leave CAVALRY out of their rows and set cavalryWings instead, unlike the
     * two- and three-row presets.
     */
    MELEE_FRONT_CAVALRY_WINGS("melee_front_cavalry_wings",
            List.of(TroopRole.MELEE, TroopRole.RANGED),
            true),

    RANGED_FRONT_CAVALRY_WINGS("ranged_front_cavalry_wings",
            List.of(TroopRole.RANGED, TroopRole.MELEE),
            true),

    /**
     * SINGLE_LINE_SORTED and MARCHING_COLUMN are the only presets that use the five-argument
     * constructor, and each sets exactly one of the last two flags.
     */
    SINGLE_LINE_SORTED("single_line_sorted",
            List.of(TroopRole.MELEE, TroopRole.RANGED, TroopRole.CAVALRY),
            false,
            true,
            false),

    MARCHING_COLUMN("marching_column",
            List.of(TroopRole.MELEE, TroopRole.RANGED, TroopRole.CAVALRY),
            false,
            false,
            true);

    private final String id;
    private final List<TroopRole> rows;
    private final boolean cavalryWings;
    private final boolean singleRowSorted;
    private final boolean marchingColumn;

    /**
     * Used by the presets that give only a wings flag: it passes false for both singleRowSorted
     * and marchingColumn.
     */
    AdvancedFormation(String id, List<TroopRole> rows, boolean cavalryWings) {
        this(id, rows, cavalryWings, false, false);
    }

    AdvancedFormation(String id, List<TroopRole> rows, boolean cavalryWings, boolean singleRowSorted, boolean marchingColumn) {
        this.id = id;
        this.rows = rows;
        this.cavalryWings = cavalryWings;
        this.singleRowSorted = singleRowSorted;
        this.marchingColumn = marchingColumn;
    }

    public String getId() {
        return id;
    }

    public List<TroopRole> getRows() {
        return rows;
    }

    public boolean hasCavalryWings() {
        return cavalryWings;
    }

    public boolean isSingleRowSorted() {
        return singleRowSorted;
    }

    public boolean isMarchingColumn() {
        return marchingColumn;
    }

    /**
     * For example, the id "marching_column" gives
     * commandgrouping:textures/gui/image/formation/marching_column.png.
     */
    public ResourceLocation getTexture() {
        return ResourceLocation.fromNamespaceAndPath("commandgrouping", "textures/gui/image/formation/" + id + ".png");
    }

    public String getTranslationKey() {
        return "formation.commandgrouping." + id;
    }

    public String getDescriptionTranslationKey() {
        // For example, DOUBLE_MELEE_FRONT gives
        // "formation.commandgrouping.double_melee_front.description".
        return getTranslationKey() + ".description";
    }

    /**
     * The network id is the ordinal. 0 gives TRIPLE_MELEE_FRONT and 8 gives MARCHING_COLUMN, while
     * -1 or 9 gives null, so callers must handle a null result.
     */
    public static AdvancedFormation fromNetworkId(int id) {
        AdvancedFormation[] values = values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
