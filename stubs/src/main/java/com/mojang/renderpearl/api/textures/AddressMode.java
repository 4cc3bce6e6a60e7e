// Stand-in for RenderPearl's AddressMode: how texture coordinates outside 0..1 are wrapped.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE, MIRRORED_REPEAT
}
