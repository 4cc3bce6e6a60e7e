/*
 * Replaces the engine's computed volume with a near-silent cap while FxManager.silenced() holds.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.fx.FxManager;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hushes every sound source except players, master and UI while {@link FxManager} reports
 * silence, by capping the engine's per-source volume.
 */
@Mixin(SoundEngine.class)
abstract class SoundEngineMixin {

    private static final float HUSHED = 0.0001F;

    @Inject(method = "calculateVolume(FLnet/minecraft/sounds/SoundSource;)F", at = @At("RETURN"), cancellable = true)
    private void selvitec$hush(float volume, SoundSource source, CallbackInfoReturnable<Float> cir) {
        // A null source is left alone.
        if (FxManager.silenced() && source != null
                && source != SoundSource.PLAYERS && source != SoundSource.MASTER && source != SoundSource.UI) {
            // Vanilla's result is only ever lowered: a volume of 0.8 gives min(result, 0.8 ×
            // 0.0001 = 0.00008), and an input of 1.5 is first clamped to 1, giving at most 0.0001.
            cir.setReturnValue(Math.min(cir.getReturnValueF(), Mth.clamp(volume, 0, 1) * HUSHED));
        }
    }
}
