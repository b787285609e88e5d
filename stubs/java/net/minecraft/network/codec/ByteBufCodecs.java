// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: only the compound tag codec this mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buffer, tag) -> {
                try {
                    NbtIo.writeUnnamed(tag, new ByteBufOutputStream(buffer));
                } catch (IOException e) {
                    throw new EncoderException("Failed to encode compound tag", e);
                }
            },
            buffer -> {
                Tag tag;
                try {
                    // Reads with no size quota, unlike Minecraft's compound tag codec, which
                    // limits how much NBT it accepts.
                    tag = NbtIo.readUnnamed(new ByteBufInputStream(buffer));
                } catch (IOException e) {
                    throw new DecoderException("Failed to decode compound tag", e);
                }
                if (tag instanceof CompoundTag compound) return compound;
                throw new DecoderException("Not a compound tag: " + tag);
            });

    private ByteBufCodecs() {
    }
}
