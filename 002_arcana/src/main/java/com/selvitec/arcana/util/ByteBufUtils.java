package com.selvitec.arcana.util;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Strings on a buffer, as a length-prefixed run of UTF-8 bytes, with no length limit. */
public final class ByteBufUtils {
    private ByteBufUtils() {
    }

    public static String readUTF8String(ByteBuf buf) {
        int length = buf.readInt();
        String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return value;
    }

    public static void writeUTF8String(ByteBuf buf, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }
}
