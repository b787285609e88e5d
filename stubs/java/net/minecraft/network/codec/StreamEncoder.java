// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder: writes a value into a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O output, T value);
}
