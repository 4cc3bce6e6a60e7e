// Stand-in for RenderPearl's FilterMode: nearest or linear texture filtering.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
