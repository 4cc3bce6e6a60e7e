package com.selvitec.mixin.client;

import com.selvitec.client.star.gravitia.GravitiaFx;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the Gravitia rise sound is playing, a full sound stop is replaced by stopping every
 * source except {@code PLAYERS}, so those sounds keep playing.
 */
@Mixin(SoundManager.class)
abstract class GravitiaSoundMixin {

    @Inject(method = "stop()V", at = @At("HEAD"), cancellable = true)
    private void selvitec$keepScore(CallbackInfo ci) {
        if (GravitiaFx.isRiseSoundPlaying()) {
            SoundManager self = (SoundManager) (Object) this;
            for (SoundSource source : SoundSource.values()) {
                // Every source except PLAYERS is stopped one by one, so player sounds survive.
                if (source != SoundSource.PLAYERS) self.stop(null, source);
            }
            // The cancel comes after the per-source stops, so the vanilla full stop never runs
            // while the rise sound plays.
            ci.cancel();
        }
    }
}
