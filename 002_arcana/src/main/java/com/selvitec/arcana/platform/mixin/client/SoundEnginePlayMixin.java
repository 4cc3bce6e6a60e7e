package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlaySoundEvent;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that fires
 * {@link PlaySoundEvent} at the top of
 * {@link SoundEngine#play(SoundInstance)}, allowing mods to cancel or substitute
 * any sound that's about to be played. A {@code null} sound from the event
 * stops playback with {@code NOT_STARTED}; otherwise the event's sound replaces
 * the argument.
 */
@Mixin(SoundEngine.class)
abstract class SoundEnginePlayMixin {

    /**
     * The hook must be cancellable, or setReturnValue below cannot stop playback before the
     * vanilla body runs.
     */
    @Inject(
            method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)Lnet/minecraft/client/sounds/SoundEngine$PlayResult;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void selvitec$play(
            SoundInstance sound,
            CallbackInfoReturnable<SoundEngine.PlayResult> cir,
            @Local(argsOnly = true) LocalRef<SoundInstance> soundRef
    ) {
        // The event starts from the original argument, and listeners may replace its sound or set
        // it to null.
        PlaySoundEvent event = new PlaySoundEvent((SoundEngine) (Object) this, sound);
        NeoForge.EVENT_BUS.post(event);
        if (event.getSound() == null) {
            // Setting the return value skips the whole vanilla play body, so nothing is started
            // for this call.
            cir.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        } else {
            // Writing through the argument ref makes vanilla play the event's sound in place of
            // the original one.
            soundRef.set(event.getSound());
        }
    }
}
