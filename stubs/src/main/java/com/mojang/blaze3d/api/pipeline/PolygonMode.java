// Stand-in for Blaze3D's PolygonMode: filled or wireframe polygons.
package com.mojang.blaze3d.api.pipeline;

public enum PolygonMode {
    FILL, WIREFRAME
}
