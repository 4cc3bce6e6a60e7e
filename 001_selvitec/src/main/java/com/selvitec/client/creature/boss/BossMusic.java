package com.selvitec.client.creature.boss;

import com.selvitec.creature.SelvitecCreature;
import com.selvitec.creature.anim.ControlledAnimation;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

/**
 * One boss theme: it plays while a boss owns it, and fades out over a second once no boss does.
 */
public class BossMusic {
    /** Fade length, in ticks. */
    static final int FADE_TICKS = 20;

    protected final ControlledAnimation volumeControl = new ControlledAnimation(FADE_TICKS);
    protected boolean isPlaying;
    protected int ticksPlaying;

    private final SoundEvent soundEvent;
    private SelvitecCreature boss;
    private BossMusicSound sound;

    public BossMusic(SoundEvent soundEvent) {
        this.soundEvent = soundEvent;
    }

    public void setBoss(SelvitecCreature boss) {
        this.boss = boss;
    }

    public SelvitecCreature getBoss() {
        return boss;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /** Starts the theme at full volume, looping. */
    public void play() {
        volumeControl.setTimer(FADE_TICKS);
        isPlaying = true;
        ticksPlaying = 0;
        sound = new BossMusicSound(soundEvent, boss, this, true);
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    /** Fades in while a living boss owns it, out once none does, and stops when silent. */
    public void tick() {
        ticksPlaying++;
        if (boss != null && boss.isAlive()) {
            volumeControl.increaseTimer();
        } else {
            boss = null;
            volumeControl.decreaseTimer();
            if (volumeControl.getTimer() == 0) stop();
        }
    }

    public void stop() {
        if (sound != null) sound.doStop();
        sound = null;
        isPlaying = false;
        ticksPlaying = 0;
        if (BossMusicPlayer.currentMusic == this) BossMusicPlayer.currentMusic = null;
    }

    /** The volume the theme plays at now, 0 to 1. */
    float volume() {
        return volumeControl.getAnimationFraction();
    }
}
