package com.selvitec.arcana.potion;

import com.selvitec.arcana.item.pactbreaker.ProbabilityAlterRandom;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class ProbabilityAlterPotion extends MobEffect {
    protected ProbabilityAlterPotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

    /**
     * Checks if the entity still has a random of type ProbabilityAlterRandom without having the Probability Alter
     * effect, and if so, replaces it with a new ordinary random.
     *
     * @param target The target to check.
     */
    public static void applyProbabilityAlter(LivingEntity target) {
        boolean isPA = EffectUtil.hasBuff(target, ModEffects.PROBABILITY_ALTER.getDelegate());
        // Only a leftover ProbabilityAlterRandom is swapped out. An ordinary random is left
        // untouched, and so is one that still carries the effect.
        if (target.getRandom() instanceof ProbabilityAlterRandom && !isPA) {
            // Seeding from the level's random keeps each restored entity's sequence different.
            target.random = RandomSource.create(target.level().getRandom().nextInt());
        }
    }


    /**
     * Replaces the entity's random with a ProbabilityAlterRandom using the given designation and modulus.
     */
    public static void createProbabilityAlter(LivingEntity target, int designation, int modulus) {
        // This runs regardless of the entity's current effects. The altered random stays until
        // applyProbabilityAlter finds the effect gone.
        target.random = new ProbabilityAlterRandom(designation, modulus);
    }
}
