// Stand-in for Minecraft's BindGroupLayouts: the bind group layouts the game's shaders share.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.api.pipeline.BindGroupLayout;
import com.mojang.blaze3d.api.pipeline.UniformType;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = BindGroupLayout.builder().withUniform("Globals", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout PROJECTION = BindGroupLayout.builder().withUniform("Projection", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = BindGroupLayout.builder().withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder().withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER).build();
    public static final BindGroupLayout IN_SAMPLER = BindGroupLayout.builder().withUniform("InSampler", UniformType.COMBINED_IMAGE_SAMPLER).build();

    private BindGroupLayouts() {
    }
}
