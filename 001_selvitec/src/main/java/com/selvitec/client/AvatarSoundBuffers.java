package com.selvitec.client;

import com.selvitec.mixin.client.AvatarSoundBufferLibraryAccessor;
import com.selvitec.mixin.client.AvatarSoundEngineAccessor;
import com.selvitec.mixin.client.AvatarSoundManagerAccessor;
import com.mojang.blaze3d.audio.SoundBuffer;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;

/**
 * Puts a ready sound buffer into {@code SoundBufferLibrary}'s in-memory cache, so later lookups
 * of that path resolve straight from the cache instead of loading the sound.
 *
 * <p>The engine, library and cache are reached through {@code selvitec$} accessor mixins.
 */
public final class AvatarSoundBuffers {
    private AvatarSoundBuffers() {}

    /**
     * Caches {@code buffer} under {@code path} as an already completed future.
     */
    public static void put(Identifier path, SoundBuffer buffer) {
        // manager -> engine -> buffers -> cache
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        // Each cast succeeds only while the matching accessor mixin is applied to that class;
        // otherwise it throws ClassCastException.
        SoundEngine engine = ((AvatarSoundManagerAccessor) manager).selvitec$getSoundEngine();
        // The chain is walked again on every call, so an engine or library replaced later is still
        // reached.
        SoundBufferLibrary library = ((AvatarSoundEngineAccessor) engine).selvitec$getSoundBuffers();
        ((AvatarSoundBufferLibraryAccessor) library).selvitec$getCache()
                .put(path, CompletableFuture.completedFuture(buffer));
    }
}
