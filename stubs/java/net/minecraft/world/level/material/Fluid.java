// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind and the tags it belongs to.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    public Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        this.defaultState = new FluidState(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
