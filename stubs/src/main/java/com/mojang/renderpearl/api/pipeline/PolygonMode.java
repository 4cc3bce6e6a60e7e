// Stand-in for RenderPearl's PolygonMode: filled or wireframe polygons.
package com.mojang.renderpearl.api.pipeline;

public enum PolygonMode {
    FILL, WIREFRAME
}
