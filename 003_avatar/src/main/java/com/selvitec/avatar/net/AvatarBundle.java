/*
 * Packs a set of avatar files into one byte array and unpacks it again, writing every count and
 * length as a 7-bit variable-length integer. unpack enforces the size limit from PermissionLevels
 * and accepts only names that allowed approves. It also rejects truncated data and data with bytes
 * left over.
 */
package com.selvitec.avatar.net;

import com.selvitec.avatar.permissions.PermissionLevels;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class AvatarBundle {
    public static boolean allowed(String name) {
        // && binds tighter than ||, so models/a.bbmodel passes, while models/a.png and
        // textures/a.bbmodel do not.
        return name.equals("avatar.json")
                || name.startsWith("models/") && name.endsWith(".bbmodel")
                || name.startsWith("textures/") && name.endsWith(".png");
    }

    public static byte[] pack(Map<String, byte[]> files) {
        // Sorting by name means the same map always produces the same bytes.
        TreeMap<String, byte[]> sorted = new TreeMap<>(files);
        ByteBuf buf = Unpooled.buffer();
        writeVarInt(buf, sorted.size());
        for (Map.Entry<String, byte[]> entry : sorted.entrySet()) {
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, name.length);
            buf.writeBytes(name);
            writeVarInt(buf, entry.getValue().length);
            buf.writeBytes(entry.getValue());
        }
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    public static Map<String, byte[]> unpack(byte[] bytes) {
        // The size is checked before any parsing, so an oversized array is refused without being
        // read.
        if (!PermissionLevels.acceptsSize(bytes.length)) {
            throw new IllegalArgumentException("avatar bundle of " + bytes.length + " bytes is above the size limit");
        }
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        int count = readVarInt(buf);
        TreeMap<String, byte[]> files = new TreeMap<>();
        for (int i = 0; i < count; i++) {
            String name = new String(read(buf, readVarInt(buf)), StandardCharsets.UTF_8);
            if (!allowed(name)) {
                throw new IllegalArgumentException("the avatar bundle names a file it may not carry: " + name);
            }
            // A repeated name overwrites the earlier entry in the map.
            files.put(name, read(buf, readVarInt(buf)));
        }
        if (buf.isReadable()) {
            throw new IllegalArgumentException("the avatar bundle has bytes after its last file");
        }
        return files;
    }

    private static byte[] read(ByteBuf buf, int length) {
        // Rejects a negative or too-large declared length before allocating.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalArgumentException("the avatar bundle is malformed");
        }
        byte[] out = new byte[length];
        buf.readBytes(out);
        return out;
    }

    static void writeVarInt(ByteBuf buf, int value) {
        int v = value;
        // Writes seven bits per byte, low bits first, with the high bit marking that more bytes
        // follow: 300 becomes 0xAC then 0x02. The unsigned shift makes a negative value end after
        // five bytes.
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        // Reading stops after five bytes (shifts 0 to 28) or when the buffer runs out, and either
        // case throws.
        while (buf.isReadable() && shift <= 28) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
            shift += 7;
        }
        throw new IllegalArgumentException("the avatar bundle is malformed");
    }
}
