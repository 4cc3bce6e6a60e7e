/*
 * After HumanoidModel has laid out its animated pose, replaces the arm rotations of avatar models
 * with a pose that FxManager supplies for this frame's partial tick. Each axis moves linearly
 * toward its target by the pose's weight, and each arm is handled on its own.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.fx.CasterPose;
import com.selvitec.client.fx.FxManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Raises a caster's arms as its live spell effect, or else its held rifle, poses them, blended over the animated pose by the pose's weight. */
@Mixin(HumanoidModel.class)
abstract class CasterPoseMixin {

    /**
     * Because this runs at the TAIL of setupAnim, the rotations written to these shadowed arms are
     * the ones that get drawn.
     */
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void selvitec$casterPose(HumanoidRenderState state, CallbackInfo ci) {
        // Only avatar render states are looked up, so any other humanoid model keeps its
        // animation.
        if (!((Object) state instanceof AvatarRenderState avatar)) return;
        CasterPose pose = FxManager.casterPose(avatar,
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
        // With no pose the arms stay exactly as animated.
        if (pose == null) return;
        selvitec$arm(rightArm, pose.rightX(), pose.rightY(), pose.rightZ(), pose.weight());
        selvitec$arm(leftArm, pose.leftX(), pose.leftY(), pose.leftZ(), pose.weight());
    }

    /** A side the pose keeps (NaN) is left as animated. */
    private static void selvitec$arm(ModelPart arm, float x, float y, float z, float weight) {
        // Only x is tested, so a side that is kept must carry NaN on x, and its y and z are then
        // never read.
        if (Float.isNaN(x)) return;
        // Mth.lerp(w, a, b) is a + w*(b - a): weight 0 keeps the animation and 1 takes the target,
        // while 0.5 with xRot 0 and target -1.5 gives -0.75.
        arm.xRot = Mth.lerp(weight, arm.xRot, x);
        arm.yRot = Mth.lerp(weight, arm.yRot, y);
        arm.zRot = Mth.lerp(weight, arm.zRot, z);
    }
}
