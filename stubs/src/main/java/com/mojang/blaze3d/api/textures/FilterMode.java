// Stand-in for Blaze3D's FilterMode: nearest or linear texture filtering.
package com.mojang.blaze3d.api.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
