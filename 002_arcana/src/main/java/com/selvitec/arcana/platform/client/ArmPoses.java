package com.selvitec.arcana.platform.client;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Hand-off points for arm pose transformers: a single offered transformer that
 * is consumed on {@link #take()}, and one pending transformer per arm that is
 * consumed on {@link #pending(HumanoidArm)}.
 */
public final class ArmPoses {
    public static final RenderStateDataKey<IArmPoseTransformer> RIGHT =
            RenderStateDataKey.create(() -> "selvitec_arcana:right_arm_pose");
    public static final RenderStateDataKey<IArmPoseTransformer> LEFT =
            RenderStateDataKey.create(() -> "selvitec_arcana:left_arm_pose");

    /**
     * Each thread has its own slot, so an offer is only visible to take() on the same thread.
     */
    private static final ThreadLocal<IArmPoseTransformer> OFFERED = new ThreadLocal<>();

    private ArmPoses() {
    }

    public static void offer(IArmPoseTransformer t) {
        OFFERED.set(t);
    }

    public static IArmPoseTransformer take() {
        IArmPoseTransformer t = OFFERED.get();
        // The slot is removed after reading, so a second take() returns null until the next offer.
        OFFERED.remove();
        return t;
    }

    // One slot per arm, indexed by HumanoidArm ordinal; each slot is cleared when read.
    private static final ThreadLocal<IArmPoseTransformer[]> PENDING = ThreadLocal.withInitial(() -> new IArmPoseTransformer[2]);

    public static void pend(HumanoidArm arm, IArmPoseTransformer t) {
        // Replaces any transformer already pending for this arm.
        PENDING.get()[arm.ordinal()] = t;
    }

    public static IArmPoseTransformer pending(HumanoidArm arm) {
        IArmPoseTransformer[] p = PENDING.get();
        IArmPoseTransformer t = p[arm.ordinal()];
        // The slot is cleared on read, so a pending transformer is handed out once.
        p[arm.ordinal()] = null;
        return t;
    }
}
