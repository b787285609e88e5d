// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: only whether a block has any collision.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
