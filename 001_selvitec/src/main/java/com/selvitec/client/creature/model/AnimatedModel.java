package com.selvitec.client.creature.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A box model whose parts are posed each frame from their rest pose and drawn from the roots.
 */
public abstract class AnimatedModel extends BoxModel {

    protected AnimatedModel() {
    }

    /** Takes every animated part's current pose as its rest pose; called once the model is built. */
    protected void setDefaultPose() {
        for (BoxPart part : boxList) {
            if (part instanceof AnimatedPart animated) animated.setDefaultPose();
        }
    }

    /** Puts every animated part back at rest before a new pose is laid on. */
    protected void resetToDefaultPose() {
        for (BoxPart part : boxList) {
            if (part instanceof AnimatedPart animated) animated.resetToDefaultPose();
        }
    }

    /** Draws the parts that have no parent; each draws its children. */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        for (BoxPart part : boxList) {
            if (!part.isChild) part.render(poseStack, buffer, light, overlay, color);
        }
    }
}
