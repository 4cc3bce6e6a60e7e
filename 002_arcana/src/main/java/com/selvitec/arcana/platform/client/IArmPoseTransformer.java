package com.selvitec.arcana.platform.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

/** Applies a custom pose to one arm of a humanoid model. */
@FunctionalInterface
public interface IArmPoseTransformer {
    /**
     * The arm argument says which side to pose, so one transformer can serve both arms.
     */
    void applyTransform(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm);
}
