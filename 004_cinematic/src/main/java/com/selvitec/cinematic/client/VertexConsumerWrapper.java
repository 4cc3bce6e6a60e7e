/*
 * A VertexConsumer that forwards each call unchanged to a replaceable target, so a subclass
 * overrides only the calls it needs to change. Each method returns the wrapper rather than the
 * target, so chained calls stay inside the wrapper and pass through any overrides.
 */
package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Passes every vertex on to {@link #parent}; subclasses change what they need on the way. */
abstract class VertexConsumerWrapper implements VertexConsumer {
    /**
     * The consumer currently receiving forwarded calls.
     */
    protected VertexConsumer parent;

    VertexConsumerWrapper(VertexConsumer parent) {
        this.parent = parent;
    }

    /** Sends the following vertices to another consumer. */
    void retarget(VertexConsumer parent) {
        // Later calls go to the new target; vertices already sent stay with the old one.
        this.parent = parent;
    }

    /**
     * Returning this rather than the parent's result keeps the next chained call going through the
     * wrapper.
     */
    @Override public VertexConsumer addVertex(float x, float y, float z) { parent.addVertex(x, y, z); return this; }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { parent.setColor(r, g, b, a); return this; }
    @Override public VertexConsumer setColor(int packed) { parent.setColor(packed); return this; }
    @Override public VertexConsumer setUv(float u, float v) { parent.setUv(u, v); return this; }
    @Override public VertexConsumer setUv1(int u, int v) { parent.setUv1(u, v); return this; }
    @Override public VertexConsumer setUv2(int u, int v) { parent.setUv2(u, v); return this; }
    @Override public VertexConsumer setUv3(float u, float v) { parent.setUv3(u, v); return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { parent.setNormal(x, y, z); return this; }
    @Override public VertexConsumer setLineWidth(float width) { parent.setLineWidth(width); return this; }
}
