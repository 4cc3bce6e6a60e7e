/*
 * Client-side registry and arbiter for boss music: each boss sound event gets one cached
 * BossMusic, built on first request and reused after, and at most one of them is current at a
 * time. Creatures call requestBossMusic to claim or keep the current music and stopBossMusic to
 * release it. tick advances every cached music that reports playing, not just the current one.
 */
package com.selvitec.client.creature.boss;

import com.selvitec.creature.SelvitecCreature;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public final class BossMusicPlayer {
    /**
     * Null when no music is claimed; package-private, so other classes in this package can read or
     * reset it.
     */
    static BossMusic currentMusic;
    /**
     * Keyed by sound event, so two creatures with the same boss sound share one BossMusic; the
     * linked map makes tick visit musics in the order their sounds were first requested.
     */
    private static final Map<SoundEvent, BossMusic> MUSICS = new LinkedHashMap<>();

    private BossMusicPlayer() {
    }

    public static BossMusic current() {
        return currentMusic;
    }

    private static BossMusic musicOf(SelvitecCreature entity) {
        SoundEvent sound = entity.bossMusic();
        if (sound == null) {
            return null;
        }
        BossMusic music = MUSICS.get(sound);
        if (music == null) {
            music = newMusic(entity, sound);
            MUSICS.put(sound, music);
        }
        return music;
    }

    private static BossMusic newMusic(SelvitecCreature entity, SoundEvent sound) {
        // Only Stoneshaper creatures get the sectioned theme; every other creature gets a plain
        // BossMusic.
        return entity instanceof StoneshaperEntity ? new StoneshaperBossMusic(sound) : new BossMusic(sound);
    }

    public static void requestBossMusic(SelvitecCreature entity) {
        BossMusic requestedMusic = musicOf(entity);
        if (requestedMusic == null || !entity.isAlive()) {
            return;
        }

        Player player = Minecraft.getInstance().player;
        // A new claim is only possible while nothing is current; once a music is current, a
        // request for a different sound cannot replace it here until currentMusic is cleared.
        if (player == null || currentMusic == null) {

            if (entity.canPlayerHearMusic(player)) {
                currentMusic = requestedMusic;
                currentMusic.setBoss(entity);
            }
        } else {
            float musicVolume = Minecraft.getInstance().options.getSoundSourceVolume(SoundSource.MUSIC);
            // Music volume at zero drops the current music entirely, so the play step below is
            // skipped.
            if (musicVolume <= 0)
                currentMusic = null;
            else if (currentMusic.getBoss() == entity && !entity.canPlayerHearMusic(player)) {
                // Boss exists in the world but player no longer hears it
                currentMusic.setBoss(null);
            } else if (currentMusic.getBoss() == null) {
                // No boss owns the music; this entity's music may take over
                if (currentMusic == requestedMusic)
                    currentMusic.setBoss(entity);
            }
        }
        if (currentMusic != null && !currentMusic.isPlaying())
            currentMusic.play();
    }


    /**
     * Releases ownership only if this entity holds it; currentMusic itself stays set, so a later
     * request for the same sound can reclaim it.
     */
    public static void stopBossMusic(SelvitecCreature entity) {
        if (currentMusic != null && currentMusic.getBoss() == entity)
            currentMusic.setBoss(null);
    }

    public static void tick() {
        for (BossMusic music : MUSICS.values()) {
            if (music.isPlaying())
                music.tick();
        }
    }
}
