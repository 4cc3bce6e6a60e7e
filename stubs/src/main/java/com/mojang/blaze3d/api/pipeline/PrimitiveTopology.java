// Stand-in for Blaze3D's PrimitiveTopology: how vertices form primitives.
package com.mojang.blaze3d.api.pipeline;

public enum PrimitiveTopology {
    LINES, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS, DEBUG_LINES, DEBUG_LINE_STRIP, POINTS
}
