/*
 * Hands the humanoid model, its render state and an arm side to any pose transformers stored in
 * that state, once the model's own animation setup has run. Anything a transformer changes on the
 * model is therefore not overwritten by vanilla posing for that frame.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.client.ArmPoses;
import com.selvitec.arcana.platform.client.IArmPoseTransformer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the {@link IArmPoseTransformer}s stored on the render state after
 * vanilla arm animation finishes, right arm first, then left arm.
 */
@Mixin(HumanoidModel.class)
abstract class HumanoidModelArmPoseMixin {

    /**
     * Injecting at TAIL, rather than HEAD, keeps vanilla setupAnim from resetting the parts after
     * the transformers run.
     */
    @Inject(
            method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL")
    )
    private void selvitec$customPose(
            HumanoidRenderState state,
            CallbackInfo ci
    ) {
        IArmPoseTransformer right = state.getData(ArmPoses.RIGHT);
        // A missing entry means no custom pose for that arm, and the vanilla pose is left as is.
        if (right != null) {
            right.applyTransform((HumanoidModel) (Object) this, state, HumanoidArm.RIGHT);
        }

        IArmPoseTransformer left = state.getData(ArmPoses.LEFT);
        if (left != null) {
            left.applyTransform((HumanoidModel) (Object) this, state, HumanoidArm.LEFT);
        }
    }
}
