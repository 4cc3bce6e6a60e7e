package com.selvitec.client.creature.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A box part in a posed tree: it knows its parent (so a point on it can be found in the world),
 * keeps a rest pose to go back to each frame, and can be hidden while still being posed.
 */
public class AnimatedPart extends BoxPart {
    private AnimatedPart parent;
    private boolean hidden;
    private float defaultX, defaultY, defaultZ, defaultRotX, defaultRotY, defaultRotZ;

    public AnimatedPart(BoxModel model, int texOffX, int texOffY) {
        super(model, texOffX, texOffY);
    }

    @Override
    public void addChild(BoxPart child) {
        super.addChild(child);
        if (child instanceof AnimatedPart animated) animated.parent = this;
    }

    public AnimatedPart getParent() {
        return parent;
    }

    /** Hidden parts are skipped when drawn, and so are things attached to them. */
    public boolean isHidden() {
        return hidden || (parent != null && parent.isHidden());
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Takes the current pivot and angles as the rest pose. */
    public void setDefaultPose() {
        defaultX = rotationPointX;
        defaultY = rotationPointY;
        defaultZ = rotationPointZ;
        defaultRotX = rotateAngleX;
        defaultRotY = rotateAngleY;
        defaultRotZ = rotateAngleZ;
    }

    public void resetToDefaultPose() {
        rotationPointX = defaultX;
        rotationPointY = defaultY;
        rotationPointZ = defaultZ;
        rotateAngleX = defaultRotX;
        rotateAngleY = defaultRotY;
        rotateAngleZ = defaultRotZ;
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer buffer,
                       int light, int overlay, int color) {
        if (!hidden) super.render(poseStack, buffer, light, overlay, color);
    }
}
