/*
 * Builds the Forgebound Colossus as a tree of box parts and poses it each frame. The body carries
 * the head and both arms, and the right arm carries the empty sword mount. The legs are built
 * separately with their own rotation points. With eyes set, the same parts are built but only the
 * head gets a box, a thin strip, so the model matches the full one pose for pose. animate() first
 * restores the default pose. It then applies the kneeling pose and stops, or, when active, adds
 * head look, walk swing and the attack pulses on top.
 */
package com.selvitec.client.creature.colossus;

import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.CreatureModel;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;

import net.minecraft.util.Mth;

/**
 * The Forgebound Colossus: a great armoured body with its greataxe in the right hand. Dormant, it
 * kneels; awake, it walks with a heavy stride and swings, slams and stomps. The eye variant
 * holds only the glowing eyes, drawn over the body.
 */
public class ForgeboundColossusModel extends CreatureModel<ForgeboundColossusRenderer.State> {
    private final AnimatedPart body;
    private final AnimatedPart head;
    private final AnimatedPart rightArm;
    private final AnimatedPart leftArm;
    private final AnimatedPart rightLeg;
    private final AnimatedPart leftLeg;
    /** Where the greataxe is held. */
    public final AnimatedPart sword;

    public ForgeboundColossusModel() {
        this(false);
    }

    public ForgeboundColossusModel(boolean eyes) {
        textureWidth = 128;
        textureHeight = 128;
        body = new AnimatedPart(this, 0, 0);
        body.setRotationPoint(0, -8, 0);
        // Only the full variant gives the torso a box; in the eye variant the body is just a
        // pivot.
        if (!eyes) body.addBox(-12, -16, -8, 24, 24, 16);
        head = new AnimatedPart(this, 0, 40);
        head.setRotationPoint(0, -16, -2);
        // The strip starts at z -6.1, a tenth in front of the head box's face at z -6, so the glow
        // sits on the face.
        if (eyes) head.setTextureOffset(0, 100).addBox(-5, -7, -6.1F, 10, 2, 1);
        else head.addBox(-6, -12, -6, 12, 12, 12);
        body.addChild(head);
        rightArm = new AnimatedPart(this, 64, 0);
        rightArm.setRotationPoint(-14, -12, 0);
        if (!eyes) rightArm.addBox(-5, -2, -4, 8, 28, 8);
        body.addChild(rightArm);
        leftArm = new AnimatedPart(this, 64, 40);
        leftArm.setRotationPoint(14, -12, 0);
        if (!eyes) leftArm.addBox(-3, -2, -4, 8, 28, 8);
        body.addChild(leftArm);
        // No box: this is a mount point 24 down the right arm, near the end of its 28-long box.
        sword = new AnimatedPart(this, 0, 0);
        sword.setRotationPoint(-1, 24, 0);
        rightArm.addChild(sword);
        rightLeg = new AnimatedPart(this, 0, 64);
        rightLeg.setRotationPoint(-6, 0, 0);
        if (!eyes) rightLeg.addBox(-4, 0, -4, 8, 24, 8);
        leftLeg = new AnimatedPart(this, 32, 64);
        leftLeg.setRotationPoint(6, 0, 0);
        if (!eyes) leftLeg.addBox(-4, 0, -4, 8, 24, 8);
        setDefaultPose();
    }

    @Override
    protected void animate(ForgeboundColossusRenderer.State state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        // Must come first, because later steps add to angles with -=; without it the poses would
        // pile up from frame to frame.
        resetToDefaultPose();
        if (!state.active) {
            // Kneels, head bowed, while dormant.
            body.rotateAngleX = 0.4F;
            head.rotateAngleX = 0.5F;
            rightLeg.rotateAngleX = -1.2F;
            leftLeg.rotateAngleX = 0.3F;
            return;
        }
        head.rotateAngleY = yaw * Mth.DEG_TO_RAD;
        head.rotateAngleX = pitch * Mth.DEG_TO_RAD;
        // The walk timer is interpolated over the tick, then divided by 10. At a timer of 10 the
        // stride is full size; at 5 it is half.
        float walk = Mth.lerp(partialTick, state.walkPrevTimer, state.walkTimer) / 10F;
        rightLeg.rotateAngleX = Mth.cos(limbSwing * 0.5F) * 0.7F * speed * walk;
        leftLeg.rotateAngleX = -rightLeg.rotateAngleX;
        // The left arm follows the right leg at half its angle, so each arm swings with the
        // opposite leg.
        leftArm.rotateAngleX = rightLeg.rotateAngleX * 0.5F;
        // The right arm rests at -0.3, holding the axe out, and swings at only 0.3 of the left
        // leg's angle.
        rightArm.rotateAngleX = -0.3F + leftLeg.rotateAngleX * 0.3F;
        // The blows: a side cut, an overhead slam, and a stamp of the right foot.
        float side = state.swingDirection ? 1 : -1;
        float cut = animator.pulse(ForgeboundColossusEntity.SWING_ANIMATION, 0, 15, 30);
        rightArm.rotateAngleX -= cut * 1.2F;
        // The second pulse of the same animation twists the body back against the cut early on.
        // side flips the whole twist to the swing's direction.
        body.rotateAngleY = side * (cut * 1.6F - 0.8F * animator.pulse(ForgeboundColossusEntity.SWING_ANIMATION, 0, 8, 15));
        float raise = animator.pulse(ForgeboundColossusEntity.OVERHEAD_ANIMATION, 0, 16, 22);
        float slam = animator.pulse(ForgeboundColossusEntity.OVERHEAD_ANIMATION, 16, 22, 40);
        // raise lifts both arms by up to 2.8; slam then takes back up to 1.2. The net angle is
        // -(raise*2.8 - slam*1.2).
        rightArm.rotateAngleX -= raise * 2.8F - slam * 1.2F;
        leftArm.rotateAngleX -= raise * 2.8F - slam * 1.2F;
        // Plain assignment is safe here because the active branch sets body pitch nowhere else.
        body.rotateAngleX = slam * 0.4F;
        // Two pulses of the stomp animation each lift the right leg by up to 0.9, so the foot
        // comes up twice.
        rightLeg.rotateAngleX -= animator.pulse(ForgeboundColossusEntity.STOMP_ANIMATION, 0, 7, 10) * 0.9F
                + animator.pulse(ForgeboundColossusEntity.STOMP_ANIMATION, 12, 17, 20) * 0.9F;
    }
}
