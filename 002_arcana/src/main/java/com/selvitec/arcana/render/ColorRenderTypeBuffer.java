package com.selvitec.arcana.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Tints the vertices written through a consumer: every colour is multiplied by r, g, b and a
 * before it reaches the wrapped consumer. Used by ColorSubmitNodeCollector for custom geometry.
 */
public final class ColorRenderTypeBuffer {

    private ColorRenderTypeBuffer() {
    }

    /**
     * Returns a consumer that forwards every call to buffer, with colours scaled channel by
     * channel, e.g. red 200 with r 0.5 becomes 100. Multipliers are clamped so no channel leaves
     * 0..255.
     */
    public static VertexConsumer tint(VertexConsumer buffer, float r, float g, float b, float a) {
        return new Tinted(buffer, r, g, b, a);
    }

    private static int scale(int value, float multiplier) {
        return Math.max(0, Math.min(255, Math.round(value * multiplier)));
    }

    private record Tinted(VertexConsumer delegate, float r, float g, float b, float a) implements VertexConsumer {

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            delegate.setColor(scale(red, r), scale(green, g), scale(blue, b), scale(alpha, a));
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return setColor((argb >>> 16) & 0xFF, (argb >>> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv3(float u, float v) {
            delegate.setUv3(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            delegate.setLineWidth(width);
            return this;
        }
    }
}
