package com.selvitec.creature.masked;

import com.selvitec.creature.sunchieftain.SunblockEffect;

import net.minecraft.world.entity.LivingEntity;

/** Shared masked-mob body state: sun-disk visibility and sun-exposure immunity. */
public final class MaskedSun {

    /** Death ticks at which the sun disk hides. */
    public static final int DEATH_TICKS_LIMIT = 27;

    private MaskedSun() {}

    /**
     * Whether the chest sun disk renders: while active and before the death limit;
     * teleporting hides it except during recovery.
     */
    public static boolean shown(boolean active, int deathTime, boolean transparent,
            boolean isRecoveryProcess) {
        return deathTime < DEATH_TICKS_LIMIT && active && (!transparent || isRecoveryProcess);
    }

    /** Sun-disk orbit radius. */
    public static float radius(float ageInTicks) {
        // sin of ageInTicks * 4 radians makes the radius wobble between 1.115 and 1.285.
        return 1.2f + (float) Math.sin(ageInTicks * 4F) * 0.085f;
    }

    /** True while the mob carries the sunblock effect. */
    public static boolean sunblocked(LivingEntity entity) {
        return entity.hasEffect(SunblockEffect.SUNBLOCK);
    }

    /** Grants sunblock immunity for 20 ticks. */
    public static void applySunblock(LivingEntity entity) {
        SunblockEffect.apply(entity, 20);
    }
}
