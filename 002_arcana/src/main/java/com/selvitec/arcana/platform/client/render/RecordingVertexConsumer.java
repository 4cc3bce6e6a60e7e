/*
 * Stores each vertex-attribute call as a five-float array, kind code first, in call order, and
 * replay issues the same calls in the same order on another consumer. MultiBufferSource hands
 * these out so vertices can be written before the real consumer exists.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertex consumer that records calls so they can be replayed onto a real consumer.
 */
public final class RecordingVertexConsumer implements VertexConsumer {

    /**
     * Kind codes stored in slot 0 of each record; replay switches on them, so a new kind needs
     * both a code here and a case there.
     */
    private static final int VERTEX = 0;
    private static final int COLOR = 1;
    private static final int UV = 2;
    private static final int UV1 = 3;
    private static final int UV2 = 4;
    private static final int UV3 = 5;
    private static final int NORMAL = 6;
    private static final int LINE = 7;

    private final List<float[]> calls = new ArrayList<>();

    /**
     * Unused slots are padded with zero so every record has five floats.
     */
    private VertexConsumer add(int kind, float a, float b, float c, float d) {
        calls.add(new float[] { kind, a, b, c, d });
        return this;
    }

    /** Returns true when nothing was recorded. */
    public boolean isEmpty() {
        return calls.isEmpty();
    }

    /** Replays the recording onto {@code into}. */
    public void replay(VertexConsumer into) {
        for (float[] call : calls) {
            switch ((int) call[0]) {
                case VERTEX -> into.addVertex(call[1], call[2], call[3]);
                // The ARGB int was stored as float bits; the raw conversion turns those same bits
                // back into the int.
                case COLOR -> into.setColor(Float.floatToRawIntBits(call[1]));
                case UV -> into.setUv(call[1], call[2]);
                // Integer UVs were stored as float values, exact for magnitudes up to 2^24, and
                // are cast back here.
                case UV1 -> into.setUv1((int) call[1], (int) call[2]);
                case UV2 -> into.setUv2((int) call[1], (int) call[2]);
                case UV3 -> into.setUv3(call[1], call[2]);
                case NORMAL -> into.setNormal(call[1], call[2], call[3]);
                case LINE -> into.setLineWidth(call[1]);
            }
        }
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        return add(VERTEX, x, y, z, 0f);
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        // Packs to ARGB, keeping the low 8 bits of each channel; r=255, g=128, b=0, a=255 gives
        // 0xFFFF8000.
        return setColor(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    @Override
    public VertexConsumer setColor(int argb) {
        // intBitsToFloat keeps the color's bit pattern in a float slot rather than its numeric
        // value, which a float could not hold exactly for every 32-bit color.
        return add(COLOR, Float.intBitsToFloat(argb), 0f, 0f, 0f);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return add(UV, u, v, 0f, 0f);
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return add(UV1, u, v, 0f, 0f);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return add(UV2, u, v, 0f, 0f);
    }

    @Override
    public VertexConsumer setUv3(float u, float v) {
        return add(UV3, u, v, 0f, 0f);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return add(NORMAL, x, y, z, 0f);
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return add(LINE, width, 0f, 0f, 0f);
    }
}
