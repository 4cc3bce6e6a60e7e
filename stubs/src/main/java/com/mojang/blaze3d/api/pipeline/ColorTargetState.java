// Stand-in for Blaze3D's ColorTargetState: how a colour target is blended.
package com.mojang.blaze3d.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {

    /** No blending: the drawn colour replaces what is there. */
    public static final ColorTargetState DEFAULT = new ColorTargetState((BlendFunction) null);

    /**
     * The full form: an optional blend, the target's pixel format and a write mask (bits RGBA).
     * The stand-in keeps only the blend.
     */
    public ColorTargetState(java.util.Optional<BlendFunction> blendFunction, com.mojang.blaze3d.api.GpuFormat format, int writeMask) {
        this(blendFunction.orElse(null));
    }
}
