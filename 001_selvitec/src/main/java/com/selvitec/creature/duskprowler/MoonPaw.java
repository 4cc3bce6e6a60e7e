package com.selvitec.creature.duskprowler;

import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ShapedParticleData;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The five moon paws, in moon order from full to new: each gives its phase's effect and shows
 * its phase's moon.
 */
public enum MoonPaw {
    FULL("full"),
    GIBBOUS("gibbous"),
    HALF("half"),
    CRESCENT("crescent"),
    NEW("new");

    private final String id;

    MoonPaw(String id) {
        this.id = id;
    }

    /** The item id prefix: {@code <id>_moon_paw}. */
    public String id() {
        return id;
    }

    /** Given to every living entity around the paw when it is raised. */
    public Holder<MobEffect> effect() {
        return switch (this) {
            case FULL -> MoonEffects.MOONBOUND;
            case GIBBOUS -> MobEffects.STRENGTH;
            case HALF -> MobEffects.SPEED;
            case CRESCENT -> MoonEffects.BRITTLE;
            case NEW -> MoonEffects.SHROUDED;
        };
    }

    public ParticleType<ShapedParticleData> particle() {
        return switch (this) {
            case FULL -> CreatureParticles.MOON_FULL;
            case GIBBOUS -> CreatureParticles.MOON_GIBBOUS;
            case HALF -> CreatureParticles.MOON_HALF;
            case CRESCENT -> CreatureParticles.MOON_CRESCENT;
            case NEW -> CreatureParticles.MOON_NEW;
        };
    }
}
