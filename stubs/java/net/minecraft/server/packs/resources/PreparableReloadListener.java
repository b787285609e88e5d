// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: marks something told about resource reloads.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
