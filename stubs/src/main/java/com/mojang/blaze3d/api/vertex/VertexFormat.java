// Stand-in for Blaze3D's VertexFormat: the attributes one vertex carries, by name.
package com.mojang.blaze3d.api.vertex;

import java.util.List;

public record VertexFormat(String name, List<String> elements) {
    public enum Mode {
        LINES, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
