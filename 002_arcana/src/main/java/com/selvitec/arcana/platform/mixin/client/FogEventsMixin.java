package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.ViewportEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that exposes the two fog render hooks Arcana mirrors from NeoForge.
 *
 * <ul>
 *     <li>{@link ViewportEvent.ComputeFogColor} is fired at the end of
 *         {@link FogRenderer#computeFogColor(Camera, float, ClientLevel, int, float, Vector4f)}
 *         and lets mods override the computed fog color.</li>
 *     <li>{@link ViewportEvent.RenderFog} is fired at the end of
 *         {@link FogRenderer#setupFog(Camera, int, DeltaTracker, float, ClientLevel)}
 *         and lets mods override the environmental fog start/end distances.</li>
 * </ul>
 */
@Mixin(FogRenderer.class)
abstract class FogEventsMixin {

    @Inject(
            method = "computeFogColor",
            at = @At("TAIL")
    )
    private void selvitec$fogColor(
            Camera camera,
            float partialTick,
            ClientLevel level,
            int renderDistance,
            float darken,
            Vector4f color,
            CallbackInfo ci
    ) {
        ViewportEvent.ComputeFogColor event =
                new ViewportEvent.ComputeFogColor(camera, partialTick, color.x(), color.y(), color.z());
        NeoForge.EVENT_BUS.post(event);
        // Alpha is kept from the computed color, so listeners can change only red, green and blue.
        // The vector is updated in place, so the caller reads the new values after this TAIL hook.
        color.set(event.getRed(), event.getGreen(), event.getBlue(), color.w());
    }

    @Inject(
            method = "setupFog",
            at = @At("RETURN")
    )
    private void selvitec$renderFog(
            Camera camera,
            int renderDistance,
            DeltaTracker delta,
            float darken,
            ClientLevel level,
            CallbackInfoReturnable<FogData> cir
    ) {
        // At RETURN the returned FogData is changed in place rather than replaced, so the caller
        // gets the new distances through the same object.
        FogData fog = cir.getReturnValue();
        // The current start and end distances are the event's starting values. A listener that
        // does not change them leaves the fog as vanilla computed it.
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(
                camera,
                delta.getGameTimeDeltaPartialTick(false),
                fog,
                fog.environmentalStart,
                fog.environmentalEnd
        );
        // The distances are only written back when post reports the event as handled.
        if (NeoForge.EVENT_BUS.post(event)) {
            fog.environmentalStart = event.getNearPlaneDistance();
            fog.environmentalEnd = event.getFarPlaneDistance();
        }
    }
}
