// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks this mod and its host name.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block("air", false, false, Fluids.EMPTY);
    public static final Block STONE = new Block("stone", true, true, Fluids.EMPTY);
    public static final Block GRASS_BLOCK = new Block("grass_block", true, true, Fluids.EMPTY);
    public static final Block WATER = new Block("water", false, false, Fluids.WATER);
    public static final Block LAVA = new Block("lava", false, false, Fluids.LAVA);
    public static final Block FIRE = new Block("fire", false, false, Fluids.EMPTY);
    public static final Block SOUL_FIRE = new Block("soul_fire", false, false, Fluids.EMPTY);
    public static final Block MAGMA_BLOCK = new Block("magma_block", true, true, Fluids.EMPTY);
    public static final Block CAMPFIRE = new Block("campfire", true, false, Fluids.EMPTY);
    public static final Block SOUL_CAMPFIRE = new Block("soul_campfire", true, false, Fluids.EMPTY);
    public static final Block CACTUS = new Block("cactus", true, false, Fluids.EMPTY);
    public static final Block SWEET_BERRY_BUSH = new Block("sweet_berry_bush", false, false, Fluids.EMPTY);
    /**
     * Never collides here; Minecraft's powder snow can be solid, for example to entities wearing
     * leather boots.
     */
    public static final Block POWDER_SNOW = new Block("powder_snow", false, false, Fluids.EMPTY);

    private Blocks() {
    }
}
