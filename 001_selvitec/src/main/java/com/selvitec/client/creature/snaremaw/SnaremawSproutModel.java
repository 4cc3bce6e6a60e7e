/*
 * Builds a one-pixel shoot with a bud child and sways the shoot on two axes each frame. Because
 * the bud is a child, it rides along with the shoot without any animation of its own.
 */
package com.selvitec.client.creature.snaremaw;

import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;

import net.minecraft.util.Mth;

/**
 * The snaremaw sprout: a short shoot with a closed bud that sways.
 */
public class SnaremawSproutModel extends CreatureModel<CreatureRenderState> {
    private final AnimatedPart shoot;

    public SnaremawSproutModel() {
        textureWidth = 32;
        textureHeight = 32;
        shoot = new AnimatedPart(this, 0, 0);
        shoot.setRotationPoint(0, 24, 0);
        shoot.addBox(-0.5F, -5, -0.5F, 1, 5, 1);
        // The bud is kept as a local because it is never posed directly, only carried by the
        // shoot.
        AnimatedPart bud = new AnimatedPart(this, 4, 0);
        bud.setRotationPoint(0, -5, 0);
        bud.addBox(-1.5F, -3, -1.5F, 3, 3, 3);
        shoot.addChild(bud);
        setDefaultPose();
    }

    @Override
    protected void animate(CreatureRenderState state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        // Adding the partial tick keeps the sway smooth between ticks.
        float t = state.frame + partialTick;
        // The two axes use different rates, 0.08 and 0.06, so the sway drifts rather than tracing
        // a single back-and-forth line.
        shoot.rotateAngleZ = Mth.sin(t * 0.08F) * 0.12F;
        shoot.rotateAngleX = Mth.cos(t * 0.06F) * 0.08F;
    }
}
