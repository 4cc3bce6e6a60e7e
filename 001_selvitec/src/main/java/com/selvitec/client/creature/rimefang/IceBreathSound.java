/*
 * A looping hostile sound that starts at the entity's position, follows it every tick, and stops
 * once the entity is no longer alive.
 */
package com.selvitec.client.creature.rimefang;

import com.selvitec.registry.SelvitecSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * The roar of an ice breath, looping where the breath is for as long as it lasts.
 */
public class IceBreathSound extends AbstractTickableSoundInstance {
    private final Entity breath;

    public IceBreathSound(Entity breath) {
        super(SelvitecSounds.RIMEFANG_ICE_BREATH, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.breath = breath;
        // Looping keeps the sound repeating until tick stops it.
        this.looping = true;
        this.volume = 1.5F;
        this.x = breath.getX();
        this.y = breath.getY();
        this.z = breath.getZ();
    }

    @Override
    public void tick() {
        // Stopping here is the only way the loop ends.
        if (!breath.isAlive()) {
            stop();
            return;
        }
        x = breath.getX();
        y = breath.getY();
        z = breath.getZ();
    }
}
