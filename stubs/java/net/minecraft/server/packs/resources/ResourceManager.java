// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: opens resources by location.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    InputStream open(ResourceLocation location) throws IOException;
}
