/*
 * Gives read access to the buffer library's cache, whose values are futures for sound buffers
 * keyed by sound identifier.
 */
package com.selvitec.mixin.client;

import com.mojang.blaze3d.audio.SoundBuffer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@code SoundBufferLibrary.cache}. */
@Mixin(SoundBufferLibrary.class)
public interface AvatarSoundBufferLibraryAccessor {
    /**
     * Returns the field's map object itself.
     */
    @Accessor("cache")
    Map<Identifier, CompletableFuture<SoundBuffer>> selvitec$getCache();
}
