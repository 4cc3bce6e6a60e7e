package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.api.buffers.GpuBufferSlice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared store for render-type-scoped uniform buffer bindings
 */
public final class ArcanaRenderUniforms {

    /**
     * Uniform bindings for one render type, keyed by block name, and whether the scene depth is needed.
     */
    public record Bindings(Map<String, GpuBufferSlice> uniforms, boolean sceneDepth) {
    }

    /**
     * Entries are never removed, so a render type keeps its last bindings until they are
     * overwritten.
     */
    private static final Map<String, Bindings> BY_TYPE = new ConcurrentHashMap<>();

    private ArcanaRenderUniforms() {
    }

    /** Sets one block's slice for a render type, keeping its other bindings; scene depth stays on once requested. */
    public static void set(String renderTypeName, String block, GpuBufferSlice slice, boolean sceneDepth) {
        BY_TYPE.compute(renderTypeName, (k, old) -> {
            // The existing inner map is reused and changed in place, so a Bindings returned
            // earlier by get also sees the new slice.
            Map<String, GpuBufferSlice> uniforms = old == null ? new ConcurrentHashMap<>() : old.uniforms();
            uniforms.put(block, slice);
            return new Bindings(uniforms, sceneDepth || old != null && old.sceneDepth());
        });
    }

    /**
     * Returns the bindings for a render type, or {@code null} if none were set.
     */
    public static Bindings get(String renderTypeName) {
        return BY_TYPE.get(renderTypeName);
    }
}
