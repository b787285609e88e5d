// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with its collision and fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private final String id;
    private final boolean collides;
    private final boolean sturdyTop;
    private final Fluid fluid;
    private final BlockState defaultState;

    public Block(String id, boolean collides, boolean sturdyTop, Fluid fluid) {
        this.id = id;
        this.collides = collides;
        this.sturdyTop = sturdyTop;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean collides() {
        return collides;
    }

    public boolean hasSturdyTop() {
        return sturdyTop;
    }

    public Fluid fluid() {
        return fluid;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
