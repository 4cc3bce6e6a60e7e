package com.selvitec.client.creature.cliffwyrm;

import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.client.creature.model.ChainPhysics;
import com.selvitec.client.creature.model.CreatureModel;
import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;

import net.minecraft.util.Mth;

/**
 * The cliff wyrm: a long body with two great wings and a tail of segments. The wings glide held
 * out, beat when it climbs and cup forward when it hovers; the body banks into turns and pitches
 * with its flight; the jaw opens to spit. The tail follows its chain simulation.
 */
public class CliffWyrmModel extends CreatureModel<CliffWyrmRenderer.State> {
    private final AnimatedPart body;
    private final AnimatedPart head;
    private final AnimatedPart jaw;
    /** The right wing's shoulder; its roll is handed back to the entity. */
    public final AnimatedPart shoulder1_R;
    private final AnimatedPart shoulder1_L;
    public final AnimatedPart mouthSocket;
    private final AnimatedPart[] tail = new AnimatedPart[ChainPhysics.SEGMENTS];

    public CliffWyrmModel() {
        textureWidth = 128;
        textureHeight = 64;
        body = new AnimatedPart(this, 0, 0);
        body.setRotationPoint(0, 12, 0);
        body.addBox(-5, -4, -12, 10, 8, 24);
        head = new AnimatedPart(this, 0, 32);
        head.setRotationPoint(0, -1, -12);
        head.addBox(-3, -3, -10, 6, 5, 10);
        body.addChild(head);
        jaw = new AnimatedPart(this, 32, 32);
        jaw.setRotationPoint(0, 2, -2);
        jaw.addBox(-2.5F, 0, -8, 5, 2, 8);
        head.addChild(jaw);
        mouthSocket = new AnimatedPart(this, 0, 0);
        mouthSocket.setRotationPoint(0, 1, -10);
        head.addChild(mouthSocket);
        shoulder1_R = new AnimatedPart(this, 68, 0);
        shoulder1_R.setRotationPoint(-5, -3, -6);
        shoulder1_R.addBox(-24, -1, -4, 24, 1, 14);
        body.addChild(shoulder1_R);
        shoulder1_L = new AnimatedPart(this, 68, 16);
        shoulder1_L.setRotationPoint(5, -3, -6);
        shoulder1_L.addBox(0, -1, -4, 24, 1, 14);
        body.addChild(shoulder1_L);
        AnimatedPart parent = body;
        for (int i = 0; i < tail.length; i++) {
            tail[i] = new AnimatedPart(this, 0, 48);
            tail[i].setRotationPoint(0, 0, i == 0 ? 12 : 9.6F);
            tail[i].addBox(-2, -2, 0, 4, 4, 10);
            parent.addChild(tail[i]);
            parent = tail[i];
        }
        setDefaultPose();
    }

    /** Poses the wyrm; with a chain, the tail is simulated first and its pose written to the state. */
    public void setupAnim(CliffWyrmRenderer.State state, ChainPhysics chain) {
        if (chain != null && state.tail != null) {
            chain.update(state.tickCount + state.partialTick, state.bodyRot, state.tail);
            if (state.tailPlaced != null) state.tailPlaced[0] = true;
        }
        setupAnim(state);
    }

    @Override
    protected void animate(CliffWyrmRenderer.State state, float limbSwing, float speed, float yaw, float pitch, float partialTick) {
        resetToDefaultPose();
        float t = state.tickCount + partialTick;
        body.rotateAngleZ = -state.banking * Mth.DEG_TO_RAD;
        body.rotateAngleX = state.pitch * Mth.DEG_TO_RAD;
        head.rotateAngleY = yaw * Mth.DEG_TO_RAD * 0.5F;
        // Wings: held out to glide, beating to climb, cupped forward to hover.
        float beat = Mth.sin(t * 0.6F) * 0.9F * state.flapAnim;
        float hover = Mth.sin(t * 0.9F) * 0.5F * state.hoverAnim;
        float glide = Mth.sin(t * 0.05F) * 0.05F;
        shoulder1_R.rotateAngleZ = glide + beat + hover;
        shoulder1_L.rotateAngleZ = -shoulder1_R.rotateAngleZ;
        shoulder1_R.rotateAngleY = -0.4F * state.hoverAnim;
        shoulder1_L.rotateAngleY = 0.4F * state.hoverAnim;
        jaw.rotateAngleX = animator.pulse(CliffWyrmEntity.SPIT_ANIMATION, 2, 9, 14) * 0.8F;
        if (state.tail != null && state.tailPlaced != null && state.tailPlaced[0]) {
            for (int i = 0; i < tail.length; i++) {
                tail[i].rotateAngleY = state.tail[2 * i];
                tail[i].rotateAngleX = state.tail[2 * i + 1];
            }
        }
    }
}
