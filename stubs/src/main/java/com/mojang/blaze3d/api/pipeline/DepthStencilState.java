// Stand-in for Blaze3D's DepthStencilState: the depth test and whether depth is written.
package com.mojang.blaze3d.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {

    /** The usual depth test (nearer or equal passes, with the reversed depth the game uses) with depth written. */
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
}
