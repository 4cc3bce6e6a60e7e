package com.selvitec.creature.geomancy;

import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * A caster that runs a trial on its earth: whether it is fighting or testing, and whom.
 */
public interface TrialCaster {
    boolean isFighting();

    boolean isTesting();

    @Nullable LivingEntity getTrialTarget();
}
