// Stand-in for Minecraft's SoundEngine: starts sound instances; there is no audio device, so a sound that resolves counts as started.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private final SoundManager soundManager;

    public SoundEngine(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /** What became of a request to play a sound. */
    public enum PlayResult {
        STARTED, STARTED_SILENTLY, NOT_STARTED
    }

    public PlayResult play(SoundInstance sound) {
        if (sound.getOrResolve(soundManager) == null || sound.getSound() == null) {
            return PlayResult.NOT_STARTED;
        }
        return PlayResult.STARTED;
    }

    /** The decoded buffers of the sounds played. */
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
}
