/*
 * Makes fog variants of render types and, for the foggy-quads pipeline, feeds them a per-frame fog
 * uniform block. wrap caches one translucent copy per name, colour and softness key, with depth
 * testing but no depth writes. For soft types it writes a FogUniform at most once per key per
 * frame, maps the wrapped type to that slice in ACTIVE and registers the slice as ArcanaFog.
 * endFrame must run once per frame to recycle the uniform storage and forget this frame's slices.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.ArcanaRenderUniforms;
import com.selvitec.arcana.platform.client.render.DynamicUniform;
import com.selvitec.arcana.platform.client.render.DynamicUniformStorage;
import com.selvitec.arcana.platform.client.render.RenderTypeCopy;
import com.selvitec.arcana.render.shader.ModShaders;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector4f;

public final class FogRenderLayer {
    private static final DynamicUniformStorage<FogUniform> FOG_UNIFORMS = new DynamicUniformStorage<>(
            "Arcana Fog UBO",
            FogUniform.UBO_SIZE,
            32
    );
    private static final Map<String, RenderType> WRAPPED = new ConcurrentHashMap<>();
    private static final Map<String, GpuBufferSlice> WRITTEN_THIS_FRAME = new ConcurrentHashMap<>();
    /**
     * endFrame does not clear this map, so each render type keeps its most recently assigned
     * slice.
     */
    private static final Map<RenderType, GpuBufferSlice> ACTIVE = new ConcurrentHashMap<>();

    private FogRenderLayer() {}

    public static void endFrame() {
        FOG_UNIFORMS.endFrame();
        WRITTEN_THIS_FRAME.clear();
    }

    public static GpuBufferSlice getFogSlice(RenderType renderType) {
        return ACTIVE.get(renderType);
    }

    public static void inherit(RenderType from, RenderType to) {
        // Lets a derived render type reuse the fog slice of its source; if the source has none,
        // nothing happens.
        GpuBufferSlice slice = ACTIVE.get(from);
        if (slice != null) ACTIVE.put(to, slice);
    }

    public static RenderType wrap(RenderType delegate, float[] color, float softness) {
        String baseName = getWouldBeName(delegate);
        // Colour channels are scaled by 255 and softness by 1000, then rounded. For example,
        // colour {1, 0.5, 0, 1} with softness 0.25 appends _255_128_0_255_250, and inputs that
        // round alike share one type and one slice.
        String key = baseName + "_" + Math.round(color[0] * 255) + "_" + Math.round(color[1] * 255) + "_" + Math.round(color[2] * 255) + "_" + Math.round(color[3] * 255) + "_" + Math.round(softness * 1000);
        boolean soft = delegate.pipeline() == ModShaders.FOGGY_QUADS_PIPELINE;

        RenderType wrapped = WRAPPED.computeIfAbsent(key, name -> RenderTypeCopy.wrap(
                delegate,
                name,
                builder -> builder
                        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                        .withDepthStencilState(ModShaders.TESTED_NO_WRITE)
        ));

        if (soft) {
            // Keyed the same way as WRAPPED, so repeated wraps within one frame reuse a single
            // uniform write.
            GpuBufferSlice slice = WRITTEN_THIS_FRAME.computeIfAbsent(key, name -> {
                Minecraft client = Minecraft.getInstance();
                // Sizes are clamped to at least 1 so the inverse viewport values stay finite.
                float viewportWidth = Math.max(1, client.getWindow().getWidth());
                float viewportHeight = Math.max(1, client.getWindow().getHeight());
                return FOG_UNIFORMS.writeUniform(new FogUniform(
                        new Vector4f(color[0], color[1], color[2], color[3]),
                        // near plane, far plane, inverse viewport width and height
                        new Vector4f(0.07f, 400.0f, 1.0f / viewportWidth, 1.0f / viewportHeight),
                        new Vector4f(softness, 0.0f, 0.0f, 0.0f)
                ));
            });
            ACTIVE.put(wrapped, slice);
            ArcanaRenderUniforms.set(wrapped.name, "ArcanaFog", slice, true);
        }
        return wrapped;
    }

    public static String getWouldBeName(RenderType delegate) {
        return "selvitec" + delegate.name + "_with_fog";
    }

    record FogUniform(Vector4f smokeColor, Vector4f nearFarAndInvertedViewport, Vector4f softness) implements DynamicUniform {
        /**
         * Three std140 vec4s make 48 bytes; write must put the fields in this same order.
         */
        static final int UBO_SIZE = new Std140SizeCalculator()
                .putVec4() // smoke color
                .putVec4() // near, far, inverse viewport xy
                .putVec4() // softness
                .get();

        @Override
        public void write(ByteBuffer buffer) {
            Std140Builder.intoBuffer(buffer)
                    .putVec4(smokeColor)
                    .putVec4(nearFarAndInvertedViewport)
                    .putVec4(softness);
        }
    }
}
