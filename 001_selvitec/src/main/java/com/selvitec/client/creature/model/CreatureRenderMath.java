package com.selvitec.client.creature.model;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Matrix-stack helpers for models built from an AnimatedPart tree.
 */
public final class CreatureRenderMath {
    private CreatureRenderMath() {
    }

    /** Rebuilds {@code part}'s transform on the matrix stack, parents first. */
    public static void matrixStackFromModel(PoseStack ms, AnimatedPart part) {
        AnimatedPart parent = part.getParent();
        // Recursing to the root first applies ancestor transforms before this part's own; the root
        // is the part with a null parent.
        if (parent != null) matrixStackFromModel(ms, parent);
        part.translateRotate(ms);
    }
}
