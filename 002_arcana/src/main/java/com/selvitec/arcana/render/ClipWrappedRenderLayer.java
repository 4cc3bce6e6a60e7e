/*
 * Produces per-use clipped copies of render types and the uniform data they need. wrap turns
 * pitch, yaw, a centre point and an offset into a clip plane. It then takes the next unused
 * clipped variant of the delegate for this frame and writes the model matrix and plane into a
 * dynamic uniform slice. That slice is registered under the variant's name. endFrame resets the
 * uniform storage and the per-frame maps, and must run once per frame so variants are reused from
 * index zero.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.ArcanaRenderUniforms;
import com.selvitec.arcana.platform.client.render.DynamicUniform;
import com.selvitec.arcana.platform.client.render.DynamicUniformStorage;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class ClipWrappedRenderLayer {
    /**
     * Last offset passed to wrap, recorded even when clipping is skipped.
     */
    public static double lastp = 0;
    private static final DynamicUniformStorage<ClipUniform> CLIP_UNIFORMS =
        new DynamicUniformStorage<>("Arcana Clip UBO", ClipUniform.UBO_SIZE, 32);
    private static final Map<RenderType, GpuBufferSlice> ACTIVE_CLIPS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<RenderType, List<RenderType>> WRAPPED_CLIP_TYPES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Counts how many times each delegate was wrapped this frame; the count picks the variant
     * index.
     */
    private static final Map<RenderType, Integer> FRAME_USE_COUNTS = Collections.synchronizedMap(new WeakHashMap<>());

    private ClipWrappedRenderLayer() {
    }

    public static void endFrame() {
        CLIP_UNIFORMS.endFrame();
        ACTIVE_CLIPS.clear();
        FRAME_USE_COUNTS.clear();
    }

    public static GpuBufferSlice getClipSlice(final RenderType renderType) {
        return ACTIVE_CLIPS.get(renderType);
    }

    public static RenderType wrap(
        final boolean flag,
        final double pitch,
        final double yaw,
        final double x,
        final double y,
        final double z,
        final double p,
        final double size,
        final RenderType delegate,
        final Matrix4f m
    ) {
        lastp = p;

        if (!flag || RenderUtils.turnOffArcanaShaders()) {
            return delegate;
        }

        final Vec3 proj = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // The normal is the pitch/yaw direction (with yaw taken as 180 minus yaw), flipped and
        // normalized. The w = 0 copy is transformed by m as a direction, but the camera dot
        // product below uses the untransformed normal.
        final Vec3 v = Utils.vecFromPitchYaw((float) pitch, (float) (180 - yaw)).scale(-1).normalize();
        final Vector4f clipPlane = new Vector4f((float) v.x(), (float) v.y(), (float) v.z(), 0);
        clipPlane.mul(m);
        clipPlane.normalize();
        // Example: normal (0, 1, 0), camera y 70, centre y 64 and p 0.5 give d = 6 and w = 6.5.
        final float d = (float) ((v.x()) * (proj.x - x) + (v.y()) * (proj.y - y) + (v.z()) * (proj.z - z));
        clipPlane.w = (float) (d + p);
        final RenderType wrapped = getWrappedType(delegate);
        final GpuBufferSlice slice = CLIP_UNIFORMS.writeUniform(new ClipUniform(new Matrix4f(m), new Vector4f(clipPlane)));
        ACTIVE_CLIPS.put(wrapped, slice);
        ArcanaRenderUniforms.set(wrapped.name, "ArcanaClip", slice, false);
        return wrapped;
    }

    public static RenderType wrapPlane(final RenderType delegate, final Matrix4f model, final Vector4f plane) {
        final RenderType wrapped = getWrappedType(delegate);
        final GpuBufferSlice slice = CLIP_UNIFORMS.writeUniform(new ClipUniform(new Matrix4f(model), new Vector4f(plane)));
        ACTIVE_CLIPS.put(wrapped, slice);
        ArcanaRenderUniforms.set(wrapped.name, "ArcanaClip", slice, false);
        return wrapped;
    }

    private static RenderType getWrappedType(final RenderType delegate) {
        final List<RenderType> wrappedTypes = WRAPPED_CLIP_TYPES.computeIfAbsent(delegate, ignored -> new ArrayList<>());
        // Example: the third wrap of one delegate in a frame reads count 2. The list then grows to
        // three entries with suffixes _0, _1 and _2, and the last is returned. Each use thus gets
        // its own type and uniform slice, and the list is kept across frames for reuse.
        final int index = FRAME_USE_COUNTS.getOrDefault(delegate, 0);
        FRAME_USE_COUNTS.put(delegate, index + 1);

        while (wrappedTypes.size() <= index) {
            wrappedTypes.add(ArcanaWrappedRenderTypes.wrapClip(delegate, getWouldBeName(delegate) + "_" + wrappedTypes.size()));
        }

        return wrappedTypes.get(index);
    }

    public static float pointToPlaneDistance(final Vec3 normal, final Vec3 point, final float d) {
        // Signed distance (n·p + d) / |n|. Example: normal (0, 2, 0), point (0, 3, 0) and d = -2
        // give 4 / 2 = 2. A zero normal divides by zero.
        final float ret = (float) (normal.x * point.x + normal.y * point.y + normal.z * point.z + d);

        return ret / (float) Math.sqrt(normal.x * normal.x + normal.y * normal.y + normal.z * normal.z);
    }

    public static String getWouldBeName(final RenderType delegate) {
        return "selvitec" + delegate.name + "_with_clip";
    }

    record ClipUniform(Matrix4f modelMatrix, Vector4f clipPlane) implements DynamicUniform {
        /**
         * The size calculation and write both lay out a mat4 then a vec4 in std140 form; changing
         * one requires changing the other.
         */
        static final int UBO_SIZE = new Std140SizeCalculator().putMat4f().putVec4().get();

        @Override
        public void write(final ByteBuffer buffer) {
            Std140Builder.intoBuffer(buffer)
                .putMat4f(this.modelMatrix)
                .putVec4(this.clipPlane);
        }
    }
}
