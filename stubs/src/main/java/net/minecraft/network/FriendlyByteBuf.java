// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer with the game's VarInt, string, id and position encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a Netty ByteBuf with the game's encodings: VarInts take seven bits a byte, with the top
 * bit set while more bytes follow; strings and byte arrays go as a VarInt length and then bytes;
 * UUIDs go as two longs and positions as one long. Each instance method calls the static form on
 * this buffer.
 */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) != 0);
        return value;
    }

    /** Writes a string as its UTF-8 length (VarInt) and bytes; longer than maxLength throws. */
    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len > maxLength * 3 || len < 0) {
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + len);
        }
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string is longer than " + maxLength + ": " + s.length());
        }
        return s;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(this, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(this);
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, Short.MAX_VALUE);
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        writeUtf(this, s, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(Short.MAX_VALUE);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf(Short.MAX_VALUE));
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public void writeVec3(Vec3 v) {
        writeDouble(v.x);
        writeDouble(v.y);
        writeDouble(v.z);
    }

    public Vec3 readVec3() {
        return new Vec3(readDouble(), readDouble(), readDouble());
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        // The length is used as read; Minecraft's readByteArray refuses a length above the
        // readable bytes, which this stub does not check.
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return bytes;
    }

    /** Writes an optional compound: a TAG_END byte stands for null. */
    public static void writeNbt(ByteBuf buf, Tag tag) {
        try {
            if (tag == null) {
                buf.writeByte(Tag.TAG_END);
            } else {
                NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static CompoundTag readNbt(ByteBuf buf) {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
            // Any tag that is not a compound reads as null here, and no size quota is passed;
            // Minecraft throws a DecoderException for a non-compound tag.
            return tag instanceof CompoundTag c ? c : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        writeNbt(this, tag);
        return this;
    }

    public CompoundTag readNbt() {
        return readNbt(this);
    }
}
