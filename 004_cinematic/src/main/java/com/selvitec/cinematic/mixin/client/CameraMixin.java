/*
 * Reshapes the client camera each frame. After alignWithEntity places the camera,
 * CameraRig.override gets its current position and rotation and may return a pose to use instead.
 * The field of view from calculateFov is passed through CameraRig.fov.
 */
package com.selvitec.cinematic.mixin.client;

import com.selvitec.cinematic.client.CameraRig;

import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The scene takes the camera while it holds control, and narrows the view with it. */
@Mixin(Camera.class)
abstract class CameraMixin {
    @Shadow private Vec3 position;
    @Shadow private float xRot, yRot;
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void setRotation(float yaw, float pitch, float roll);

    @Inject(method = "alignWithEntity(F)V", at = @At("TAIL"))
    private void cinematic$override(float partialTicks, CallbackInfo ci) {
        // Yaw comes from yRot and pitch from xRot; a null pose leaves the camera as vanilla placed
        // it.
        CameraRig.Pose pose = CameraRig.override(position, yRot, xRot);
        if (pose == null) return;
        setRotation(pose.yaw(), pose.pitch(), pose.roll());
        setPosition(pose.pos());
    }

    @Inject(method = "calculateFov(F)F", at = @At("RETURN"), cancellable = true)
    private void cinematic$fov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        // Every field-of-view result goes through CameraRig.fov, whether or not a pose replaced
        // the camera.
        cir.setReturnValue((float) CameraRig.fov(cir.getReturnValueF()));
    }
}
