// Stand-in for Blaze3D's ProjectionType: whether a projection matrix is perspective or orthographic.
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
