package com.selvitec.client.creature.masked;

import com.geckolib.renderer.base.BoneSnapshots;
import com.selvitec.client.creature.geo.PoseBone;

/** Owns the per-bone PoseBones that differ between the Masked model variants. */
final class MaskedKindBones {

    /** Scale multiplier applied to the root bone. */
    static final float ELITE_ROOT_SCALE = 0.93f;

    /** True for the raptor variant: talons visible, claws hidden. */
    private final boolean raptor;

    private final PoseBone crestRight = new PoseBone();
    private final PoseBone crestLeft = new PoseBone();
    private final PoseBone crest1 = new PoseBone();

    private final PoseBone leftIndexTalon = new PoseBone();
    private final PoseBone rightIndexTalon = new PoseBone();
    private final PoseBone leftIndexClaw = new PoseBone();
    private final PoseBone rightIndexClaw = new PoseBone();

    /** The whole body, scaled by {@link #ELITE_ROOT_SCALE}. */
    private final PoseBone root = new PoseBone();

    /**
     * The variant is fixed for the life of the instance.
     */
    MaskedKindBones(boolean raptor) {
        this.raptor = raptor;
    }

    /** Writes per-frame state into the bones. */
    void apply(BoneSnapshots shots) {
        // The crests are forced visible on every apply, for both variants.
        crestRight.of(shots.get("crestRight").orElse(null)).setHidden(false);
        crestLeft.of(shots.get("crestLeft").orElse(null)).setHidden(false);
        crest1.of(shots.get("crest1").orElse(null)).setHidden(false);
        // Only one of talon/claw is visible at a time: the raptor variant shows the talons, the other the claws.
        leftIndexTalon.of(shots.get("leftIndexTalon").orElse(null)).setHidden(!raptor);
        rightIndexTalon.of(shots.get("rightIndexTalon").orElse(null)).setHidden(!raptor);
        leftIndexClaw.of(shots.get("leftIndexClaw").orElse(null)).setHidden(raptor);
        rightIndexClaw.of(shots.get("rightIndexClaw").orElse(null)).setHidden(raptor);
        // The 0.93 root scale is applied for both variants, not only the raptor.
        root.of(shots.get("root").orElse(null)).multiplyScale(ELITE_ROOT_SCALE, ELITE_ROOT_SCALE, ELITE_ROOT_SCALE);
    }
}
