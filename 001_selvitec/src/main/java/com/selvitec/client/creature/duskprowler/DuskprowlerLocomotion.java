package com.selvitec.client.creature.duskprowler;

import com.geckolib.renderer.base.BoneSnapshots;
import com.selvitec.client.creature.geo.PoseBone;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * The duskprowler's legs, swung by hand over its animation: a stride that follows which way it is
 * moving (forward and back swing the legs, sideways tilts them), quicker and longer at a run.
 */
public final class DuskprowlerLocomotion {
    /** Limbs of the night and the day form, forelegs first. */
    private static final String[] FORE = {"rightArm", "leftArm", "ArmR_Joint_day", "ArmL_Joint_day"};
    private static final String[] HIND = {"rightLeg", "leftLeg", "LegR_Joint_day", "LegL_Joint_day"};

    private final Map<String, PoseBone> bones = new HashMap<>();
    private BoneSnapshots snapshots;

    public DuskprowlerLocomotion() {
    }

    /** Points the handles at this frame's bones. */
    public void bind(BoneSnapshots snapshots) {
        this.snapshots = snapshots;
    }

    /** A handle on the named bone this frame; one handle per name, so handles never alias. */
    public PoseBone bone(String name) {
        PoseBone bone = bones.computeIfAbsent(name, n -> new PoseBone());
        return bone.of(snapshots == null ? null : snapshots.get(name).orElse(null));
    }

    /**
     * Swings the limbs.
     *
     * @param forward..right  how much it moves each way, 0 to 1
     * @param animSpeed       how fast the cycle runs
     * @param runAmount       0 walking to 1 running
     * @param scale           the swing's size
     */
    public void apply(double forward, double backward, double left, double right, double animSpeed, double runAmount,
                      float limbSwing, float limbSwingAmount, float scale) {
        double along = forward - backward;
        double across = right - left;
        float cycle = (float) (limbSwing * (0.6 + 0.4 * runAmount) * Math.max(0.1, animSpeed));
        float amount = limbSwingAmount * scale * (float) (1 + 0.5 * runAmount);
        for (int i = 0; i < 4; i++) {
            // Each limb is half a cycle from its partner; a run brings the forelegs together.
            float phase = (i % 2 == 0 ? 0F : Mth.PI) * (float) (1 - 0.5 * runAmount);
            float fore = Mth.cos(cycle + phase) * amount;
            float hind = Mth.cos(cycle + phase + Mth.PI) * amount;
            swing(bone(FORE[i]), fore, along, across);
            swing(bone(HIND[i]), hind, along, across);
        }
    }

    private static void swing(PoseBone limb, float angle, double along, double across) {
        limb.addRotX(angle * along);
        limb.addRotZ(angle * across);
    }
}
