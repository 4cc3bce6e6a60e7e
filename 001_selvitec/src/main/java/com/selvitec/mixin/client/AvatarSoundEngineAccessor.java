/*
 * Reaches the engine's buffer library, the step between the sound manager's engine and the buffer
 * cache.
 */
package com.selvitec.mixin.client;

import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@code SoundEngine.soundBuffers}. */
@Mixin(SoundEngine.class)
public interface AvatarSoundEngineAccessor {
    @Accessor("soundBuffers")
    SoundBufferLibrary selvitec$getSoundBuffers();
}
