// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld whose saved data lives in a world folder.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Holds a single overworld; tick() only bumps the count and ticks that level, with none of the
 * other work Minecraft's server tick does.
 */
public class MinecraftServer {
    private final Path worldDirectory;
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDirectory.resolve("data")));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Path getWorldDirectory() {
        return worldDirectory;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
        overworld.tick();
    }
}
