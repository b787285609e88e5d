// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the nested Provider type, used as a marker for registry access.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
