// Stand-in for Minecraft's net.minecraft.world.level.Level: a flat world of stone below groundY with the blocks
// set on top of it, a square of loaded chunks around the origin, and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final int MIN_Y = -64;
    /** Chunks from -LOADED_CHUNKS to LOADED_CHUNKS on both axes are loaded. */
    public static final int LOADED_CHUNKS = 32;
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    public final boolean isClientSide;
    private final int groundY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide, int groundY) {
        this.isClientSide = clientSide;
        this.groundY = groundY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null)
            return state;
        // Positions never set are stone from MIN_Y up to just below groundY and air elsewhere,
        // instead of real chunk data.
        return pos.getY() < groundY && pos.getY() >= MIN_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Always stores the state and returns true, with no block updates; Minecraft returns false for
     * positions outside the build height and notifies neighbours.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= LOADED_CHUNKS && Math.abs(chunkZ) <= LOADED_CHUNKS;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** One above the highest block with collision or fluid in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: every type counts colliding or fluid blocks, where
        // Minecraft gives each type its own rule.
        int top = groundY - 1;
        for (BlockPos pos : blocks.keySet())
            if (pos.getX() == x && pos.getZ() == z)
                top = Math.max(top, pos.getY());
        for (int y = top; y >= MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (!state.isAir() && (state.getBlock().collides() || !state.getFluidState().isEmpty()))
                return y + 1;
        }
        return MIN_Y;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities())
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity)))
                result.add(type.cast(entity));
        return result;
    }

    public void tick() {
        for (Entity entity : getAllEntities())
            if (!entity.isRemoved())
                entity.tick();
    }
}
