/*
 * Starts client-side positional sounds for solar beam and sunstrike entities within 256 blocks of
 * the player's bounding box, once per entity. Two static id sets record which entities already
 * have sounds. Each call adds newly seen ids, plays sounds only when an id is first inserted, and
 * then drops ids whose entity no longer exists in the level. Each sound instance holds its entity
 * and stops itself once that entity is no longer alive.
 */
package com.selvitec.client.creature.sunchieftain;

import com.selvitec.creature.sunchieftain.SolarBeamEntity;
import com.selvitec.creature.sunchieftain.SunstrikeEntity;
import com.selvitec.registry.SelvitecSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;

/**
 * Plays the Sun Chieftain's attack sounds client-side for solar beams and
 * sunstrikes near the player.
 */
public final class SunEffectSounds {

    /**
     * Entity ids that already got sounds. The sets are shared across calls and are cleared
     * whenever there is no level or player, so a new world starts with empty sets.
     */
    private static final Set<Integer> BEAMS = new HashSet<>();
    private static final Set<Integer> STRIKES = new HashSet<>();

    private SunEffectSounds() {}

    /** Spawns sounds for any new attack effects and forgets dead ones. */
    public static void tick(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null) {
            BEAMS.clear();
            STRIKES.clear();
            return;
        }

        // Inflate grows the box by 256 on every side, so an effect up to 256 blocks beyond the
        // player's box along each axis is included.
        AABB near = minecraft.player.getBoundingBox().inflate(256.0);

        for (SolarBeamEntity beam
                : minecraft.level.getEntitiesOfClass(SolarBeamEntity.class, near)) {
            // Set.add returns false for an id it already holds, so each beam gets sounds once even
            // though it is seen on many calls.
            if (BEAMS.add(beam.getId())) {
                // One sound at each end of the beam.
                minecraft.getSoundManager().play(new BeamSound(beam, false));
                minecraft.getSoundManager().play(new BeamSound(beam, true));
            }
        }
        for (SunstrikeEntity strike
                : minecraft.level.getEntitiesOfClass(SunstrikeEntity.class, near)) {
            if (STRIKES.add(strike.getId())) {
                minecraft.getSoundManager().play(new StrikeSound(strike));
            }
        }

        // Pruning checks whether the entity still exists in the level rather than whether it is
        // inside the box. An effect that leaves range and comes back while it still exists
        // therefore gets no second sound.
        BEAMS.removeIf(id -> minecraft.level.getEntity(id) == null);
        STRIKES.removeIf(id -> minecraft.level.getEntity(id) == null);
    }

    /** Follows whichever end of the beam it was placed at. */
    static final class BeamSound extends AbstractTickableSoundInstance {
        private final SolarBeamEntity beam;
        private final boolean atEnd;

        BeamSound(SolarBeamEntity beam, boolean atEnd) {
            super(SelvitecSounds.EFFECT_SOLAR_BEAM, SoundSource.NEUTRAL,
                    SoundInstance.createUnseededRandom());
            this.beam = beam;
            this.atEnd = atEnd;
            this.volume = 2.0F;
            this.pitch = 1.0F;

            place();
        }

        /**
         * The sound with atEnd false sits at the beam entity's own position, and the one with
         * atEnd true sits at the beam's collide point. Calling this again on every tick keeps both
         * sounds following the beam.
         */
        private void place() {
            if (this.atEnd) {
                this.x = (float) this.beam.collideX();
                this.y = (float) this.beam.collideY();
                this.z = (float) this.beam.collideZ();
            } else {
                this.x = (float) this.beam.getX();
                this.y = (float) this.beam.getY();
                this.z = (float) this.beam.getZ();
            }
        }

        @Override
        public void tick() {
            // Once the beam is no longer alive, the sound stops and is no longer repositioned.
            if (!this.beam.isAlive()) {
                stop();
                return;
            }
            place();
        }
    }

    /** Plays at the strike's position until it expires. */
    static final class StrikeSound extends AbstractTickableSoundInstance {
        private final SunstrikeEntity strike;

        StrikeSound(SunstrikeEntity strike) {
            super(SelvitecSounds.EFFECT_SUNSTRIKE, SoundSource.NEUTRAL,
                    SoundInstance.createUnseededRandom());
            this.strike = strike;
            this.volume = 1.5F;
            this.pitch = 1.1F;
            // The position is set only here and tick never moves it, so the sound stays where the
            // strike was created.
            this.x = (float) strike.getX();
            this.y = (float) strike.getY();
            this.z = (float) strike.getZ();
        }

        @Override
        public void tick() {
            if (!this.strike.isAlive()) {
                stop();
            }
        }
    }
}
