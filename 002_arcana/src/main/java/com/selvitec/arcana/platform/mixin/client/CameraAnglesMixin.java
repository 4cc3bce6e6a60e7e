package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link ViewportEvent.ComputeCameraAngles} in
 * {@link Camera#setRotation(float, float)}, allowing mods to override yaw/pitch
 * before they are applied. The event is fired with the current partial tick, the
 * raw camera yaw/pitch and a roll of zero; yaw and pitch are written back to the
 * {@code setRotation} arguments.
 */
@Mixin(Camera.class)
abstract class CameraAnglesMixin {

    @Inject(
            method = "setRotation(FF)V",
            at = @At("HEAD")
    )
    private void selvitec$angles(
            float yRot,
            float xRot,
            CallbackInfo ci,
            @Local(argsOnly = true, ordinal = 0) LocalFloatRef yaw,
            @Local(argsOnly = true, ordinal = 1) LocalFloatRef pitch
    ) {
        // Roll is always passed as zero and never read back, so only a listener's yaw and pitch
        // changes take effect here.
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(
                (Camera) (Object) this,
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false),
                yaw.get(),
                pitch.get(),
                0.0F
        );
        NeoForge.EVENT_BUS.post(event);
        // Writing through the argument refs at HEAD replaces both setRotation arguments before the
        // method body runs, so the camera uses the event's angles.
        yaw.set(event.getYaw());
        pitch.set(event.getPitch());
    }
}
