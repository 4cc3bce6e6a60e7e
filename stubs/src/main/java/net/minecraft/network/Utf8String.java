// Stand-in for Minecraft's Utf8String: length-prefixed UTF-8 strings in byte buffers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Sends a string as a VarInt byte count and then its UTF-8 bytes, checked against maxLength on
 * both sides; this stub throws IllegalArgumentException where Minecraft throws Netty's
 * DecoderException or EncoderException.
 */
public final class Utf8String {
    private Utf8String() {
    }

    public static String read(ByteBuf buf, int maxLength) {
        int length = VarIntCodec.read(buf);
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is wrong: " + length);
        }
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + length);
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static void write(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        VarIntCodec.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /** Variable-length ints, seven bits a byte. */
    static final class VarIntCodec {
        static int read(ByteBuf buf) {
            int value = 0;
            int shift = 0;
            byte b;
            do {
                b = buf.readByte();
                value |= (b & 0x7F) << shift;
                shift += 7;
                if (shift > 35) {
                    throw new IllegalArgumentException("VarInt too big");
                }
            } while ((b & 0x80) != 0);
            return value;
        }

        static void write(ByteBuf buf, int value) {
            while ((value & ~0x7F) != 0) {
                buf.writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            buf.writeByte(value);
        }
    }
}
