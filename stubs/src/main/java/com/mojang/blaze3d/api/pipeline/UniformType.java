// Stand-in for Blaze3D's UniformType: what a shader binding holds.
package com.mojang.blaze3d.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER, TEXEL_BUFFER, COMBINED_IMAGE_SAMPLER
}
