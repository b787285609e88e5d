// Stand-in for Minecraft's net.minecraft.core.BlockPos: only the members this mod and its host use.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    // Packed layout, high to low bits: 26 bits x, 26 bits z, 12 bits y.
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int Z_SHIFT = BITS_Y;
    private static final int X_SHIFT = BITS_Y + BITS_XZ;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 position) {
        return containing(position.x, position.y, position.z);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> X_SHIFT);
        int y = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int z = (int) (packed << (64 - X_SHIFT) >> (64 - BITS_XZ));
        return new BlockPos(x, y, z);
    }

    public long asLong() {
        return ((long) x & MASK_XZ) << X_SHIFT | ((long) z & MASK_XZ) << Z_SHIFT | (long) y & MASK_Y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos north() {
        return north(1);
    }

    public BlockPos north(int distance) {
        return offset(0, 0, -distance);
    }

    public BlockPos south() {
        return south(1);
    }

    public BlockPos south(int distance) {
        return offset(0, 0, distance);
    }

    public BlockPos west() {
        return west(1);
    }

    public BlockPos west(int distance) {
        return offset(-distance, 0, 0);
    }

    public BlockPos east() {
        return east(1);
    }

    public BlockPos east(int distance) {
        return offset(distance, 0, 0);
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
