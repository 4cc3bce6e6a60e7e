package com.selvitec.client.creature.cliffwyrm;

import com.selvitec.client.creature.model.AnimatedModel;
import com.selvitec.client.creature.model.AnimatedPart;

import net.minecraft.util.Mth;

/**
 * A glob of venom: a blob stretched along its flight.
 */
public class PoisonSpitModel extends AnimatedModel {
    private final AnimatedPart blob;

    public PoisonSpitModel() {
        textureWidth = 16;
        textureHeight = 16;
        blob = new AnimatedPart(this, 0, 0);
        blob.setRotationPoint(0, 0, 0);
        blob.addBox(-1.5F, -1.5F, -3, 3, 3, 6);
        setDefaultPose();
    }

    /** Tilts the blob to point along its motion (the renderer has already turned it to the heading). */
    public void setupAnim(double motionX, double motionY, double motionZ) {
        resetToDefaultPose();
        double flat = Math.sqrt(motionX * motionX + motionZ * motionZ);
        blob.rotateAngleX = (float) -Mth.atan2(motionY, flat);
    }
}
