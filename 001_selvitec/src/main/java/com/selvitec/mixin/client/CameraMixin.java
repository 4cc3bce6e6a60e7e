package com.selvitec.mixin.client;

import com.selvitec.client.cinematic.CameraPose;
import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.rifle.lib.client.ClientHooks;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cutscene & rifle framing. Runs last in {@code alignWithEntity} (TAIL) so it overrides the
 * follow-cam position and rotation; a pose away from the eyes forces a detached camera.
 */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow private boolean detached;
    @Shadow private Vec3 position;
    @Shadow private float xRot, yRot;
    @Shadow private Entity entity;
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /** FOV computed for the rifle stage cam this frame, or -1 outside a rifle shot. */
    @Unique private float selvitec$rifleFov = -1;

    @Inject(method = "alignWithEntity(F)V", at = @At("TAIL"))
    private void selvitec$cinematic(float partialTicks, CallbackInfo ci) {
        // A cutscene pose takes priority. The rifle stage pose is consulted only when the director
        // returns null.
        CameraPose pose = CutsceneDirector.apply(position, yRot, xRot, partialTicks);
        // This is reset every frame so a rifle FOV never outlives the shot that set it.
        selvitec$rifleFov = -1;
        if (pose == null) {
            pose = ClientHooks.stagePose(partialTicks);
            if (pose == null) return;
            // Only rifle poses set the FOV here; cutscene FOV comes from the director in
            // calculateFov.
            selvitec$rifleFov = pose.fov();
        }
        // Detach the camera when the staged position is away from the entity's eyes.
        if (pose.position().distanceToSqr(entity.getEyePosition(partialTicks)) > 0.8) {
            // The threshold is a squared distance: 0.8 means about 0.89 blocks from the eyes.
            // Closer poses leave the detached flag as vanilla set it.
            detached = true;
        }
        setRotation(pose.yaw(), pose.pitch());
        setPosition(pose.position());
    }

    /** Applies {@code CutsceneDirector.fov()} while a cutscene is active, otherwise the rifle
     *  stage FOV when one was set this frame. */
    @Inject(method = "calculateFov(F)F", at = @At("RETURN"), cancellable = true)
    private void selvitec$cinematicFov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        // Cutscene FOV wins even when a rifle FOV was also computed this frame.
        if (CutsceneDirector.active()) {
            cir.setReturnValue(CutsceneDirector.fov(cir.getReturnValueF()));
        } else if (selvitec$rifleFov > 0) {
            // The -1 sentinel fails the > 0 check, leaving the vanilla FOV in place.
            cir.setReturnValue(selvitec$rifleFov);
        }
    }
}
