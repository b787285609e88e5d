/*
 * Maps an army's image index to a GUI texture location in the mod namespace, and supplies the
 * order in which a picker lists the icons.
 */
package net.norrivo.commandgrouping.army;

import java.util.List;

import net.norrivo.commandgrouping.CommandGrouping;
import net.minecraft.resources.ResourceLocation;

public final class ArmyIcons {
    public static final int TEXTURE_SIZE = 21;

    public static final List<ResourceLocation> IMAGES = List.of(
            icon("crossed_hammers"),
            icon("anvil"),
            icon("aquila_standard"),
            icon("ram_standard"),
            icon("bull"),
            icon("laurel_wreath"),
            icon("owl"),
            icon("trident"),
            icon("spear_standard"),
            icon("crown"),
            icon("lion"),
            icon("snake"),
            icon("elephant"),
            icon("horse_head"),
            icon("raven"),
            icon("sun_disk"),
            icon("crescent_standard"),
            icon("bear_standard"),
            icon("stag_standard"),
            icon("hand_standard"),
            icon("stacked_crates"),
            icon("harvest_sickle"),
            icon("boar_standard"),
            icon("timber_stack"),
            icon("wolf_standard")
    );

    /**
     * A permutation of every index from 0 to 24 into IMAGES, each appearing once, so a picker
     * built from it shows every icon.
     */
    private static final List<Integer> PICKER_ORDER = List.of(0, 1, 20, 21, 23, 4, 3, 22, 24, 17, 18,
            13, 12, 10, 11, 2, 6, 14, 5, 9, 7, 8, 15, 16, 19);

    private ArmyIcons() {}

    public static int size() {
        return IMAGES.size();
    }

    public static ResourceLocation get(int image) {
        // Out-of-range indices are clamped instead of failing: -3 gives the first icon and 40
        // gives the last, at index 24.
        int index = Math.max(0, Math.min(image, IMAGES.size() - 1));
        return IMAGES.get(index);
    }

    public static List<Integer> getPickerOrder() {
        return PICKER_ORDER;
    }

    private static ResourceLocation icon(String id) {
        // For example, "owl" resolves to textures/gui/image/army/owl.png in the commandgrouping
        // namespace.
        return ResourceLocation.fromNamespaceAndPath(CommandGrouping.MOD_ID,
                "textures/gui/image/army/" + id + ".png");
    }
}
