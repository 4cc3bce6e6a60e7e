/*
 * Reads the sound manager's private engine, the first step from SoundManager down to its buffer
 * cache.
 */
package com.selvitec.mixin.client;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@code SoundManager.soundEngine}. */
@Mixin(SoundManager.class)
public interface AvatarSoundManagerAccessor {
    @Accessor("soundEngine")
    SoundEngine selvitec$getSoundEngine();
}
