// Stand-in for Minecraft's net.minecraft.tags.FluidTags.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /**
     * These keys carry no registry, unlike Minecraft's TagKey.create(Registries.FLUID, ...).
     */
    public static final TagKey<Fluid> WATER = new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "water"));
    public static final TagKey<Fluid> LAVA = new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "lava"));

    private FluidTags() {
    }
}
