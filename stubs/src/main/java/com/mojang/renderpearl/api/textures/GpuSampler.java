// Stand-in for RenderPearl's GpuSampler: how a texture is filtered and wrapped when sampled.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter) {
}
