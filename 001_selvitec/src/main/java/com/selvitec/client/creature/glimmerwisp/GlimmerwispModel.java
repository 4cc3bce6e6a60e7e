package com.selvitec.client.creature.glimmerwisp;

import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;

import net.minecraft.util.Mth;

/**
 * The glimmerwisp: a glowing core, or (with {@code gel}) the soft shell drawn around it; both
 * bob and turn slowly as it floats.
 */
public class GlimmerwispModel extends CreatureModel<CreatureRenderState> {
    private final AnimatedPart body;

    public GlimmerwispModel(boolean gel) {
        textureWidth = 32;
        textureHeight = 32;
        body = new AnimatedPart(this, gel ? 0 : 0, gel ? 12 : 0);
        body.setRotationPoint(0, 16, 0);
        if (gel) body.addBox(-4, -4, -4, 8, 8, 8);
        else body.addBox(-3, -3, -3, 6, 6, 6);
        setDefaultPose();
    }

    @Override
    protected void animate(CreatureRenderState state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        float t = state.frame + partialTick;
        body.rotationPointY += Mth.sin(t * 0.1F) * 1.5F;
        body.rotateAngleY = t * 0.03F;
        body.rotateAngleX = Mth.sin(t * 0.05F) * 0.2F;
    }
}
