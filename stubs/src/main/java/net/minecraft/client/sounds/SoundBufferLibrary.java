// Stand-in for Minecraft's SoundBufferLibrary: decoded sound buffers by path, loaded once and cached.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.SoundBuffer;
import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class SoundBufferLibrary {
    private final Map<Identifier, CompletableFuture<SoundBuffer>> cache = new HashMap<>();

    /** The cached buffer of the path; the stand-in decodes no files, so unknown paths complete empty. */
    public CompletableFuture<SoundBuffer> getCompleteBuffer(Identifier path) {
        return cache.computeIfAbsent(path, p -> CompletableFuture.completedFuture(null));
    }

    public void clear() {
        cache.clear();
    }
}
