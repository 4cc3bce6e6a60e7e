package com.selvitec.client.creature.snaremaw;

import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;
import com.selvitec.creature.snaremaw.SnaremawEntity;

import net.minecraft.util.Mth;

/**
 * The snaremaw: a tall stem topped by a maw of two jaws that gape and snap shut when it bites,
 * the head turned toward what it watches.
 */
public class SnaremawModel extends CreatureModel<CreatureRenderState> {
    private final AnimatedPart stem;
    private final AnimatedPart head;
    private final AnimatedPart upperJaw;
    private final AnimatedPart lowerJaw;

    public SnaremawModel() {
        textureWidth = 64;
        textureHeight = 64;
        stem = new AnimatedPart(this, 0, 0);
        stem.setRotationPoint(0, 24, 0);
        stem.addBox(-1.5F, -30, -1.5F, 3, 30, 3);
        head = new AnimatedPart(this, 12, 0);
        head.setRotationPoint(0, -30, 0);
        stem.addChild(head);
        upperJaw = new AnimatedPart(this, 12, 0);
        upperJaw.addBox(-4, -4, -8, 8, 4, 8);
        head.addChild(upperJaw);
        lowerJaw = new AnimatedPart(this, 12, 12);
        lowerJaw.addBox(-4, 0, -8, 8, 3, 8);
        head.addChild(lowerJaw);
        setDefaultPose();
    }

    @Override
    protected void animate(CreatureRenderState state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        float t = state.frame + partialTick;
        stem.rotateAngleZ = Mth.sin(t * 0.05F) * 0.05F;
        head.rotateAngleY = yaw * Mth.DEG_TO_RAD;
        head.rotateAngleX = pitch * Mth.DEG_TO_RAD;
        // Gapes wide, then snaps shut on the bite frame.
        float gape = animator.pulse(SnaremawEntity.BITE_ANIMATION, 0, 5, 8);
        upperJaw.rotateAngleX = -gape * 0.8F;
        lowerJaw.rotateAngleX = gape * 0.6F;
    }
}
