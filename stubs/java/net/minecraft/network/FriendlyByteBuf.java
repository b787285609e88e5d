// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only the members this mod and its host use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_BYTES = 5;

    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    // Copies the source's readable bytes; the source's reader index is left alone.
    public FriendlyByteBuf(ByteBuf source) {
        // Minecraft's FriendlyByteBuf wraps the given buffer instead, so reads and writes there
        // move the source's own indices; here they only ever touch the copy.
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(source.readableBytes(), 16), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    // Seven bits per byte, low bits first; the top bit marks that another byte follows.
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int count = 0; ; count++) {
            if (count == MAX_VARINT_BYTES) throw new DecoderException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << count * 7;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, DEFAULT_MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength)
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt();
        if (length > maxBytes)
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0)
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > readableBytes())
            throw new DecoderException("Not enough bytes in buffer, expected " + length + ", but got " + readableBytes());
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        if (text.length() > maxLength)
            throw new DecoderException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) writeVarInt(value);
        return this;
    }

    public int[] readVarIntArray() {
        return readVarIntArray(readableBytes());
    }

    public int[] readVarIntArray(int maxSize) {
        int size = readVarInt();
        if (size > maxSize)
            throw new DecoderException("VarIntArray with size " + size + " is bigger than allowed " + maxSize);
        if (size < 0) throw new DecoderException("VarIntArray with negative size " + size);
        int[] values = new int[size];
        for (int i = 0; i < size; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        T[] constants = type.getEnumConstants();
        int ordinal = readVarInt();
        // Minecraft indexes the constants array directly, so an invalid ordinal there throws
        // ArrayIndexOutOfBoundsException rather than this DecoderException.
        if (ordinal < 0 || ordinal >= constants.length)
            throw new DecoderException("Invalid ordinal " + ordinal + " for enum " + type.getSimpleName());
        return constants[ordinal];
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    // Null is written as an end tag and reads back as null.
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeUnnamed(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new EncoderException("Failed to write NBT", e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        Tag tag;
        try {
            // No size quota applies here, unlike Minecraft's readNbt, which caps how many bytes of
            // NBT it will accept.
            tag = NbtIo.readUnnamed(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new DecoderException("Failed to read NBT", e);
        }
        if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
        throw new DecoderException("Not a compound tag: " + tag);
    }
}
