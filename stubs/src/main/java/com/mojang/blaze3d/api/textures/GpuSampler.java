// Stand-in for Blaze3D's GpuSampler: how a texture is filtered and wrapped when sampled.
package com.mojang.blaze3d.api.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter) {
}
