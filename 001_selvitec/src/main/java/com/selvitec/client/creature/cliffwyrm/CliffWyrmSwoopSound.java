/*
 * Plays a one-shot swoop sound at a cliff wyrm's position, louder and higher pitched than default,
 * moving it with the wyrm on each tick.
 */
package com.selvitec.client.creature.cliffwyrm;

import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Swoop whoosh that follows a cliff wyrm's position and stops once the wyrm is no longer alive.
 */
public class CliffWyrmSwoopSound extends AbstractTickableSoundInstance {

    private final CliffWyrmEntity wyrm;

    public CliffWyrmSwoopSound(CliffWyrmEntity wyrm) {
        super(SelvitecSounds.CLIFF_WYRM_SWOOP, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.wyrm = wyrm;
        this.volume = 2.0F;
        this.pitch = 1.2F;
        this.x = (float) wyrm.getX();
        this.y = (float) wyrm.getY();
        this.z = (float) wyrm.getZ();
        // Not looping, so the sound ends by itself; tick only cuts it short when the wyrm dies.
        this.looping = false;
    }

    @Override
    public void tick() {
        // Re-reading the position each tick keeps the sound following the wyrm in flight.
        if (wyrm != null) {
            this.x = (float) wyrm.getX();
            this.y = (float) wyrm.getY();
            this.z = (float) wyrm.getZ();
            if (!wyrm.isAlive()) stop();
        }
    }
}
