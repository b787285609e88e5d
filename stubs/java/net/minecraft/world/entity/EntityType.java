// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: an entity kind with its size and factory.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Creating a player from this type throws here; in Minecraft the PLAYER factory makes nothing
     * and create returns null.
     */
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> {
        throw new UnsupportedOperationException("Players are not created from their type");
    }, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
