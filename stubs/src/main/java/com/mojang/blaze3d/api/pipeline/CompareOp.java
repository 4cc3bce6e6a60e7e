// Stand-in for Blaze3D's CompareOp: the depth test comparison.
package com.mojang.blaze3d.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS, LESS_THAN, LESS_THAN_OR_EQUAL, EQUAL, NOT_EQUAL, GREATER_THAN_OR_EQUAL, GREATER_THAN, NEVER_PASS
}
