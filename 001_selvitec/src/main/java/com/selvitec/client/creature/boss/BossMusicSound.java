package com.selvitec.client.creature.boss;

import com.selvitec.creature.SelvitecCreature;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * A boss theme, or a section of one, heard everywhere at the music's volume. It can fade out on
 * its own while the next section starts.
 */
public class BossMusicSound extends AbstractTickableSoundInstance {
    private final BossMusic music;
    private final SelvitecCreature boss;
    private int fadeOutTicks = -1;

    public BossMusicSound(SoundEvent sound, SelvitecCreature boss, BossMusic music, boolean loops) {
        super(sound, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.music = music;
        this.boss = boss;
        this.looping = loops;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = music.volume();
    }

    /** Lets this sound fade away over the fade length, then stop. */
    public void fadeOut() {
        if (fadeOutTicks < 0) fadeOutTicks = BossMusic.FADE_TICKS;
    }

    public void doStop() {
        stop();
    }

    @Override
    public void tick() {
        if (!music.isPlaying()) {
            stop();
            return;
        }
        volume = music.volume();
        if (fadeOutTicks >= 0) {
            volume *= fadeOutTicks / (float) BossMusic.FADE_TICKS;
            if (fadeOutTicks-- == 0) stop();
        }
    }
}
