/*
 * Holds the settings for one piece of custom geometry: a colour, a pair of light coordinates and a
 * render type. Subclasses supply the shape by overriding vertices. After the chained setters
 * configure an instance, one of three render overloads passes vertices, with the current pose, to
 * a collector, a wrapper or a buffer source. Every overload reads the type through getType(), so a
 * subclass that overrides it picks the type.
 */
package com.selvitec.arcana.render.geometry;

import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public class ArcanaGeometry {
    /**
     * Colour components default to opaque white, 1 each.
     */
    public float r = 1, g = 1, b = 1, a = 1;
    public int lx = 240, ly = 240;

    /**
     * Null means nothing is drawn, because every render overload checks getType() first.
     */
    public RenderType type = null;

    public float getR() {
        return r;
    }

    public ArcanaGeometry setR(float r) {
        this.r = r;
        return this;
    }

    public float getG() {
        return g;
    }

    public ArcanaGeometry setG(float g) {
        this.g = g;
        return this;
    }

    public float getB() {
        return b;
    }

    public ArcanaGeometry setB(float b) {
        this.b = b;
        return this;
    }

    public float getA() {
        return a;
    }

    public ArcanaGeometry setA(float a) {
        this.a = a;
        return this;
    }

    public int getLx() {
        return lx;
    }

    public ArcanaGeometry setLx(int lx) {
        this.lx = lx;
        return this;
    }

    public int getLy() {
        return ly;
    }

    public ArcanaGeometry setLy(int ly) {
        this.ly = ly;
        return this;
    }

    public float[] getColor() {
        // Returns a new array on each call, so writing to it leaves the fields unchanged.
        return new float[]{r, g, b, a};
    }

    public ArcanaGeometry setColor(float[] color) {
        // Arrays shorter than four are ignored and the colour stays as it was. Entries past index
        // 3 are skipped.
        if (color.length >= 4) {
            this.r = color[0];
            this.g = color[1];
            this.b = color[2];
            this.a = color[3];
        }
        return this;
    }

    // does the nitty gritty work, override this to define vertices
    public void vertices(PoseStack.Pose pose, VertexConsumer buffer) {

    }

    // renderType setup
    public RenderType getType() {
        return type;
    }

    public ArcanaGeometry setType(RenderType type) {
        this.type = type;
        return this;
    }

    public void render(PoseStack matrix, SubmitNodeCollector submitter) {
        if (getType() != null) {
            submitter.submitCustomGeometry(matrix, getType(), this::vertices);
        }
    }

    public void render(PoseStack matrix, RenderBufferWrapper buffer) {
        if (getType() != null) {
            buffer.submit(matrix, getType(), this::vertices);
        }
    }

    public void render(PoseStack matrix, MultiBufferSource bufferSource) {
        if (getType() != null) {
            matrix.pushPose();
            PoseStack.Pose pose = matrix.last();
            VertexConsumer bb = bufferSource.getBuffer(getType());
            this.vertices(pose, bb);
            matrix.popPose();
            // A BufferSource is flushed for this type at once, so the geometry is drawn here and
            // not with later batches. Other sources leave it buffered.
            if (bufferSource instanceof MultiBufferSource.BufferSource buffer) {
                buffer.endBatch(this.getType());
            }
        }
    }
}
