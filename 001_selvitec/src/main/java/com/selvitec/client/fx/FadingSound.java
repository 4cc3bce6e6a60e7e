package com.selvitec.client.fx;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/**
 * A sound whose volume can fade in and out, stepped once per tick, so it does not start
 * or stop with a click.
 */
public final class FadingSound extends AbstractSoundInstance implements TickableSoundInstance {

    private final float full;
    private float step;
    private float goal;
    private boolean stopped;

    public FadingSound(Identifier sound, float volume, int fadeIn,
                       Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(sound, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        // With a fade-in the sound starts silent and rises each tick.
        this.volume = fadeIn > 0 ? 0f : volume;
        this.pitch = 1f;
        this.looping = false;
        this.delay = 0;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
        this.full = volume;
        this.goal = volume;
        // For example, a volume of 0.8 with a 20-tick fade-in rises by 0.04 per tick.
        this.step = fadeIn > 0 ? volume / fadeIn : 0f;
    }

    /** Brings the volume to zero over {@code ticks}, then the sound stops. */
    public void fadeOut(int ticks) {
        this.goal = 0f;
        // The 0.001 floor gives a silent sound a non-zero step so it still stops. max(ticks, 1)
        // keeps zero ticks from dividing by zero.
        this.step = Math.max(volume, 0.001f) / Math.max(ticks, 1);
    }

    @Override
    public void tick() {
        // Clamped at the goal, so the volume never overshoots.
        volume = volume < goal ? Math.min(goal, volume + step) : Math.max(goal, volume - step);
        // Only a fade to zero stops the sound. One built with volume 0 stops after its first tick.
        if (goal == 0f && volume <= 0f) stopped = true;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /** Only a sound with some volume to rise to may start silent. */
    @Override
    public boolean canStartSilent() {
        return full > 0f;
    }
}
