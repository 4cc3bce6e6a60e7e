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

    /**
     * Starts a sound whose event the sounds.json files name with a sound, and tells the listeners; an
     * event they do not name is logged once, and a sound at volume zero starts only if it may start silent.
     */
    public PlayResult play(SoundInstance sound) {
        WeighedSoundEvents events = sound.getOrResolve(soundManager);
        if (events == null) {
            if (ONLY_WARN_ONCE.add(sound.getIdentifier())) {
                org.slf4j.LoggerFactory.getLogger(SoundEngine.class).warn("Unable to play unknown soundEvent: {}", sound.getIdentifier());
            }
            return PlayResult.NOT_STARTED;
        }
        if (sound.getSound() == null || sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return PlayResult.NOT_STARTED;
        }
        float range = Math.max(sound.getVolume(), 1.0F) * sound.getSound().getAttenuationDistance();
        for (SoundEventListener listener : java.util.List.copyOf(listeners)) {
            listener.onPlaySound(sound, events, range);
        }
        return PlayResult.STARTED;
    }

    private static final java.util.Set<net.minecraft.resources.Identifier> ONLY_WARN_ONCE = new java.util.HashSet<>();
    private final java.util.List<SoundEventListener> listeners = new java.util.ArrayList<>();

    public void addEventListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(SoundEventListener listener) {
        listeners.remove(listener);
    }

    /** The decoded buffers of the sounds played. */
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
}
