/*
 * Builds the gemback from box parts and animates its walk. The gems and head hang off the body.
 * The four legs are separate parts with their own rotation points. Each frame the pose is reset,
 * the head takes the look angles, the legs swing in diagonal pairs and the body bobs.
 */
package com.selvitec.client.creature.gemback;

import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;

import net.minecraft.util.Mth;

/**
 * The gemback: a low stony body on four short legs, gems along its back, its head turning to
 * look about and its legs stepping as it walks.
 */
public class GembackModel extends CreatureModel<GembackRenderer.State> {
    private final AnimatedPart body;
    private final AnimatedPart head;
    private final AnimatedPart[] legs = new AnimatedPart[4];

    public GembackModel() {
        textureWidth = 64;
        textureHeight = 64;
        body = new AnimatedPart(this, 0, 0);
        body.setRotationPoint(0, 17, 0);
        body.addBox(-6, -5, -8, 12, 8, 16);
        AnimatedPart gems = new AnimatedPart(this, 0, 24);
        gems.setRotationPoint(0, -5, 0);
        gems.addBox(-3, -4, -6, 6, 4, 12);
        body.addChild(gems);
        head = new AnimatedPart(this, 40, 0);
        head.setRotationPoint(0, 0, -8);
        head.addBox(-3, -3, -5, 6, 5, 5);
        body.addChild(head);
        for (int i = 0; i < 4; i++) {
            legs[i] = new AnimatedPart(this, 40, 12);
            // The index sets each leg's place: even indices are at x -4 and odd at x 4, while 0
            // and 1 are at front z -5 and 2 and 3 at back z 5.
            legs[i].setRotationPoint(i % 2 == 0 ? -4 : 4, 20, i < 2 ? -5 : 5);
            legs[i].addBox(-1.5F, 0, -1.5F, 3, 4, 3);
        }
        setDefaultPose();
    }

    @Override
    protected void animate(GembackRenderer.State state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        head.rotateAngleY = yaw * Mth.DEG_TO_RAD;
        head.rotateAngleX = pitch * Mth.DEG_TO_RAD;
        for (int i = 0; i < 4; i++) {
            // Diagonal pairs step together.
            float phase = (i == 0 || i == 3) ? 0 : Mth.PI;
            legs[i].rotateAngleX = Mth.cos(limbSwing * 0.8F + phase) * 0.9F * speed;
        }
        // |cos| peaks twice per stride cycle, so the body bobs once per step. The bob scales with
        // speed and is zero when the gemback stands still.
        body.rotationPointY += Mth.abs(Mth.cos(limbSwing * 0.8F)) * speed;
    }
}
