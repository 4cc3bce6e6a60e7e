/*
 * Builds a single 8-unit cube centred on its pivot, and tumbles it each frame about X and Z by
 * angles that grow with age.
 */
package com.selvitec.client.creature.rimefang;

import com.selvitec.client.creature.model.AnimatedModel;
import com.selvitec.client.creature.model.AnimatedPart;

/**
 * The rimefang's ice ball: a tumbling lump of ice.
 */
public class IceBallModel extends AnimatedModel {
    private final AnimatedPart ball;

    public IceBallModel() {
        textureWidth = 32;
        textureHeight = 32;
        ball = new AnimatedPart(this, 0, 0);
        ball.setRotationPoint(0, 8, 0);
        ball.addBox(-4, -4, -4, 8, 8, 8);
        setDefaultPose();
    }

    public void setupAnim(float age) {
        // Resetting first means the angles are set from the rest pose each frame, not added to
        // last frame's angles.
        resetToDefaultPose();
        ball.rotateAngleX = age * 0.3F;
        ball.rotateAngleZ = age * 0.2F;
    }
}
