package com.selvitec.blade.mmd;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Little-endian reader over a whole MMD file, with its Shift_JIS fixed-width names.
 */
final class MmdReader {
    private static final Charset SJIS = Charset.forName("Shift_JIS");
    private final ByteBuffer buf;

    MmdReader(InputStream in) throws IOException {
        buf = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void need(int n) throws MmdException {
        if (buf.remaining() < n) throw new MmdException("file ends at byte " + buf.position() + ", " + n + " more needed");
    }

    int u8() throws MmdException { need(1); return buf.get() & 0xFF; }
    int u16() throws MmdException { need(2); return buf.getShort() & 0xFFFF; }
    long u32() throws MmdException { need(4); return buf.getInt() & 0xFFFFFFFFL; }
    float f32() throws MmdException { need(4); return buf.getFloat(); }

    void skip(long n) throws MmdException {
        if (n < 0 || n > buf.remaining()) throw new MmdException("file ends at byte " + buf.position() + ", " + n + " more needed");
        buf.position(buf.position() + (int) n);
    }

    /** A name padded with zeros to {@code width} bytes. */
    String name(int width) throws MmdException {
        need(width);
        byte[] b = new byte[width];
        buf.get(b);
        int end = 0;
        while (end < width && b[end] != 0) end++;
        return new String(b, 0, end, SJIS);
    }

    /** A count of records of {@code size} bytes, checked against what the file still holds. */
    int count(long n, int size) throws MmdException {
        if (n * size > buf.remaining()) throw new MmdException(n + " records of " + size + " bytes do not fit the file");
        return (int) n;
    }

}
