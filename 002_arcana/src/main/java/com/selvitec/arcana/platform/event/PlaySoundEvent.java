package com.selvitec.arcana.platform.event;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

/**
 * Carries a sound that is about to be played.<br>
 * <br>
 * {@link #originalSound} contains the original sound to be played.<br>
 * {@link #sound} is the effective sound, and starts as the {@link #originalSound}.<br>
 * <br>
 * To change the sound that gets played, use {@link #setSound(SoundInstance)}.
 */
public class PlaySoundEvent extends Event {
    private SoundEngine engine;

    private SoundInstance originalSound;
    private SoundInstance sound;

    /**
     * Tells an explicit setSound(null) apart from never calling setSound, which a null sound alone
     * cannot do.
     */
    private boolean soundSet;

    public PlaySoundEvent(SoundEngine engine, SoundInstance originalSound) {
        // sound is left null here, so getSound falls back to originalSound until setSound is
        // called.
        this.engine = engine;
        this.originalSound = originalSound;
    }

    public SoundEngine getEngine() {
        return engine;
    }

    public SoundInstance getOriginalSound() {
        return originalSound;
    }

    public SoundInstance getSound() {
        // Until a sound has been set explicitly, use the original; an explicitly set null stays null.
        return this.sound == null && !this.soundSet ? this.originalSound : this.sound;
    }

    public void setSound(SoundInstance sound) {
        this.sound = sound;
        this.soundSet = true;
    }
}
