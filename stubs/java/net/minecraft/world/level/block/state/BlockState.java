// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: one block's state, without properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Every face but the top counts as sturdy for any colliding block, and the top uses the
        // sturdyTop flag; Minecraft tests the actual face shape.
        return block.collides() && (block.hasSturdyTop() || face != Direction.UP);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collides() ? Shapes.block() : Shapes.empty();
    }

    public FluidState getFluidState() {
        return block.fluid().defaultFluidState();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
