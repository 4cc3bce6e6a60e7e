// Stand-in for RenderPearl's UniformType: what a shader binding holds.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER, TEXEL_BUFFER, COMBINED_IMAGE_SAMPLER
}
