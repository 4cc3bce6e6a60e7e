/*
 * Plays the Stoneshaper boss theme as a series of sections rather than one track. A director
 * object decides, tick by tick, which section should sound, based on the boss's presence, player
 * progress, fight state and test result. Each change starts that section's sound and fades out the
 * previous one. The fight track given to the constructor serves as the COMBAT section, and the
 * other sections come from fixed sound registry entries.
 */
package com.selvitec.client.creature.boss;

import com.selvitec.creature.SelvitecCreature;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;
import com.selvitec.creature.stoneshaper.StoneshaperThemeSections;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

public class StoneshaperBossMusic extends BossMusic {
    /**
     * Sized to the Section enum and indexed by ordinal, so each section has exactly one slot,
     * filled in the constructor.
     */
    private final SoundEvent[] sounds = new SoundEvent[StoneshaperThemeSections.Section.values().length];
    private final StoneshaperThemeSections.Director director = new StoneshaperThemeSections.Director();
    /**
     * The one section sound this music currently owns; replaced on each section change.
     */
    private BossMusicSound sectionSound;

    public StoneshaperBossMusic(SoundEvent fightTrack) {
        super(fightTrack);
        sounds[StoneshaperThemeSections.Section.COMBAT.ordinal()] = fightTrack;

        sounds[StoneshaperThemeSections.Section.INTRO.ordinal()] = SelvitecSounds.STONESHAPER_THEME_INTRO;

        sounds[StoneshaperThemeSections.Section.LEVEL1_1.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL1_1;
        sounds[StoneshaperThemeSections.Section.LEVEL1_2.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL1_2;
        sounds[StoneshaperThemeSections.Section.LEVEL2_1.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL2_1;
        sounds[StoneshaperThemeSections.Section.LEVEL2_2.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL2_2;
        sounds[StoneshaperThemeSections.Section.TRANSITION.ordinal()] = SelvitecSounds.STONESHAPER_THEME_TRANSITION;
        sounds[StoneshaperThemeSections.Section.LEVEL3_1.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL3_1;
        sounds[StoneshaperThemeSections.Section.LEVEL3_2.ordinal()] = SelvitecSounds.STONESHAPER_THEME_LEVEL3_2;

        sounds[StoneshaperThemeSections.Section.ENDING.ordinal()] = SelvitecSounds.STONESHAPER_THEME_ENDING;
        sounds[StoneshaperThemeSections.Section.OUTRO.ordinal()] = SelvitecSounds.STONESHAPER_THEME_OUTRO;
    }

    @Override
    public void play() {
        volumeControl.setTimer(20);
        isPlaying = true;
        ticksPlaying = 0;
        // The director is restarted and the intro started on every play call, so the theme always
        // begins from its intro.
        director.start();
        playSection(StoneshaperThemeSections.Section.INTRO);
    }

    @Override
    public void tick() {
        // The base tick runs first, and the section logic is skipped if isPlaying is false after
        // it.
        super.tick();
        if (!isPlaying)
            return;
        SelvitecCreature creature = getBoss();
        // A missing boss, or one that is not a Stoneshaper, is reported to the director as absent,
        // with zero progress and both flags false.
        StoneshaperEntity boss = creature instanceof StoneshaperEntity stoneshaper ? stoneshaper : null;
        StoneshaperThemeSections.Section changed = director.tick(boss != null,
                boss != null ? boss.playerProgress() : 0,
                boss != null && boss.isFighting(), boss != null && boss.isTestPassed());
        // The director returns null while the section should stay the same, so a new sound starts
        // only on a real change.
        if (changed != null)
            playSection(changed);
    }

    private void playSection(StoneshaperThemeSections.Section section) {
        if (sectionSound != null)
            sectionSound.fadeOut();
        // The new sound is tied to the current boss and to this music, and it loops only if the
        // section says so.
        sectionSound = new BossMusicSound(sounds[section.ordinal()], getBoss(), this, section.loops());
        Minecraft.getInstance().getSoundManager().play(sectionSound);
    }

    @Override
    public void stop() {
        // Stopping cuts the section sound at once instead of fading it, and drops the reference so
        // the next play starts fresh.
        if (sectionSound != null)
            sectionSound.doStop();
        sectionSound = null;
        super.stop();
    }
}
