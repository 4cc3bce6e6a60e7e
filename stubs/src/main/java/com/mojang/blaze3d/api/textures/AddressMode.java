// Stand-in for Blaze3D's AddressMode: how texture coordinates outside 0..1 are wrapped.
package com.mojang.blaze3d.api.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE, MIRRORED_REPEAT
}
