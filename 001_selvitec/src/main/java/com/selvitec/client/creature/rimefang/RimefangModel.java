/*
 * Builds a part tree: the body carries the neck, arms, back crystal and legs; the neck carries the
 * jaw and mouth socket; each arm carries a hand socket; and the right hand socket carries the
 * thrown crystal. animate resets to the rest pose every frame before layering effects on it. It
 * first sets crystal visibility, then either takes a sleeping pose and returns, or applies head
 * look, leg gait and ground height, swipes, jaw gape and the rear for the throw. Later steps can
 * add to angles set by earlier ones, so their order matters.
 */
package com.selvitec.client.creature.rimefang;

import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;
import com.selvitec.creature.rimefang.RimefangEntity;

import net.minecraft.util.Mth;

/**
 * The Rimefang: a four-legged frost beast with clawed forelegs, a long jaw and a rime crystal
 * on its back. Its feet reach for the ground, it swipes with either paw, gapes to breathe ice
 * and rears to throw it. Sockets mark its paws and mouth; a crystal is carried on the back and
 * shown in the paw when it throws.
 */
public class RimefangModel extends CreatureModel<RimefangRenderer.State> {
    private final AnimatedPart body;
    private final AnimatedPart neck;
    private final AnimatedPart jaw;
    private final AnimatedPart rightArm;
    private final AnimatedPart leftArm;
    /**
     * Legs 0 and 1 sit at +18 on Z and legs 2 and 3 at -18, the neck's side. Even indices sit at
     * -12 on X, the same side as the right arm.
     */
    private final AnimatedPart[] legs = new AnimatedPart[4];
    public final AnimatedPart rightHandSocket;
    public final AnimatedPart leftHandSocket;
    public final AnimatedPart mouthSocket;
    public final AnimatedPart iceCrystalHand;
    public final AnimatedPart iceCrystal;

    public RimefangModel() {
        textureWidth = 128;
        textureHeight = 128;
        body = new AnimatedPart(this, 0, 0);
        body.setRotationPoint(0, -6, 0);
        body.addBox(-14, -14, -24, 28, 24, 48);
        neck = new AnimatedPart(this, 0, 72);
        neck.setRotationPoint(0, -6, -24);
        neck.addBox(-8, -8, -20, 16, 14, 20);
        body.addChild(neck);
        jaw = new AnimatedPart(this, 72, 72);
        jaw.setRotationPoint(0, 4, -16);
        jaw.addBox(-6, 0, -14, 12, 4, 14);
        neck.addChild(jaw);
        mouthSocket = new AnimatedPart(this, 0, 0);
        mouthSocket.setRotationPoint(0, 2, -28);
        neck.addChild(mouthSocket);
        rightArm = new AnimatedPart(this, 0, 110);
        rightArm.setRotationPoint(-14, 4, -16);
        rightArm.addBox(-4, 0, -4, 8, 24, 8);
        body.addChild(rightArm);
        leftArm = new AnimatedPart(this, 32, 110);
        leftArm.setRotationPoint(14, 4, -16);
        leftArm.addBox(-4, 0, -4, 8, 24, 8);
        body.addChild(leftArm);
        rightHandSocket = new AnimatedPart(this, 0, 0);
        rightHandSocket.setRotationPoint(0, 24, -2);
        rightArm.addChild(rightHandSocket);
        leftHandSocket = new AnimatedPart(this, 0, 0);
        leftHandSocket.setRotationPoint(0, 24, -2);
        leftArm.addChild(leftHandSocket);
        // The hand crystal has no offset of its own, so it sits exactly at the right paw socket.
        iceCrystalHand = new AnimatedPart(this, 0, 0);
        rightHandSocket.addChild(iceCrystalHand);
        iceCrystal = new AnimatedPart(this, 0, 0);
        iceCrystal.setRotationPoint(0, -16, 6);
        body.addChild(iceCrystal);
        for (int i = 0; i < 4; i++) {
            legs[i] = new AnimatedPart(this, 96, 0);
            legs[i].setRotationPoint(i % 2 == 0 ? -12 : 12, 8, i < 2 ? 18 : -18);
            legs[i].addBox(-4, 0, -4, 8, 22, 8);
            body.addChild(legs[i]);
        }
        setDefaultPose();
    }

    @Override
    protected void animate(RimefangRenderer.State state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        // The back crystal follows the state flag. The paw crystal shows only while the ice-ball
        // animation is playing and at most 20 ticks into it.
        iceCrystal.setHidden(!state.hasCrystal);
        iceCrystalHand.setHidden(!animator.isPlaying(RimefangEntity.ICE_BALL_ANIMATION)
                || animator.time(RimefangEntity.ICE_BALL_ANIMATION) > 20);
        if (!state.active) {
            // Lies curled up asleep.
            body.rotationPointY += 14;
            neck.rotateAngleX = 0.6F;
            for (AnimatedPart leg : legs) leg.rotateAngleX = -1.3F;
            return;
        }
        neck.rotateAngleY = yaw * Mth.DEG_TO_RAD * 0.7F;
        neck.rotateAngleX = pitch * Mth.DEG_TO_RAD * 0.7F;
        // Feet reach down to the ground under them; the legs swing as it walks.
        for (int i = 0; i < 4; i++) {
            // Legs 0 and 3 swing together and legs 1 and 2 swing half a cycle behind, so diagonal
            // pairs move in step.
            float phase = (i == 0 || i == 3) ? 0 : Mth.PI;
            // Swing amplitude is 0.6 radians scaled by speed, so a standing beast keeps its legs
            // still.
            legs[i].rotateAngleX = Mth.cos(limbSwing * 0.5F + phase) * 0.6F * speed;
            // Each height is multiplied by 16 into model units; for example, 0.5 shifts that leg's
            // pivot by 8.
            legs[i].rotationPointY += state.legHeights[i] * 16;
        }
        // When the flag is true the right arm makes the first swipe; the double swipe's second
        // window, 20 to 38, drives the other arm.
        AnimatedPart swiping = state.swingWhichArm ? rightArm : leftArm;
        // Either swipe animation's first window drives the swiping arm, and the two values are
        // summed.
        float swipe = animator.pulse(RimefangEntity.SWIPE_ANIMATION, 0, 10, 20)
                + animator.pulse(RimefangEntity.SWIPE_TWICE_ANIMATION, 0, 10, 18);
        float second = animator.pulse(RimefangEntity.SWIPE_TWICE_ANIMATION, 20, 28, 38);
        swiping.rotateAngleX = -swipe * 1.8F;
        (swiping == rightArm ? leftArm : rightArm).rotateAngleX = -second * 1.8F;
        jaw.rotateAngleX = animator.pulse(RimefangEntity.ICE_BREATH_ANIMATION, 0, 15, 65) * 0.7F;
        float rear = animator.pulse(RimefangEntity.ICE_BALL_ANIMATION, 0, 14, 30);
        body.rotateAngleX = -rear * 0.4F;
        // This is subtracted after the swipe set the angle, so rearing adds to any swipe, and the
        // raised right paw carries the hand crystal.
        rightArm.rotateAngleX -= rear * 2.2F;
    }
}
