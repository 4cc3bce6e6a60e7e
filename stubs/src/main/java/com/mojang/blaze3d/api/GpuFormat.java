// Stand-in for Blaze3D's GpuFormat: the pixel format of a device texture.
package com.mojang.blaze3d.api;

public enum GpuFormat {
    RGBA8_UNORM,
    R8_UNORM,
    D32_FLOAT,
    D24_UNORM_S8_UINT,
    RGBA16_FLOAT,
    R32_FLOAT
}
