package com.selvitec.client;

import com.selvitec.mixin.client.AvatarSoundBufferLibraryAccessor;
import com.selvitec.mixin.client.AvatarSoundEngineAccessor;
import com.selvitec.mixin.client.AvatarSoundManagerAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;

/**
 * Checks whether a sound path is present in {@code SoundBufferLibrary}'s in-memory cache.
 */
public final class AvatarSoundBuffersProbe {
    private AvatarSoundBuffersProbe() {}

    /** True once {@code path} is resolvable from the in-memory buffer cache. */
    public static boolean cached(Identifier path) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        SoundEngine engine = ((AvatarSoundManagerAccessor) manager).selvitec$getSoundEngine();
        SoundBufferLibrary library = ((AvatarSoundEngineAccessor) engine).selvitec$getSoundBuffers();
        // This checks only that the key is present. An entry still counts if its future is pending
        // or failed, so true does not prove the buffer loaded.
        return ((AvatarSoundBufferLibraryAccessor) library).selvitec$getCache().containsKey(path);
    }
}
