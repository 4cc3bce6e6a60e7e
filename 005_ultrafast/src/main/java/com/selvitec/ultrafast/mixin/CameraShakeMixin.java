package com.selvitec.ultrafast.mixin;

import com.selvitec.ultrafast.client.ClientEffects;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A blast's screen shake turns the view: each frame, once the camera has taken its entity's
 *  rotation, the shake of the current tick is added to it. */
@Mixin(Camera.class)
abstract class CameraShakeMixin {

    @Shadow private float xRot;

    @Shadow private float yRot;

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "alignWithEntity(F)V", at = @At("TAIL"))
    private void selvitec$shake(float partialTicks, CallbackInfo ci) {
        Vec2 view = ClientEffects.shakeView(xRot, yRot);
        setRotation(view.y, view.x);
    }
}
