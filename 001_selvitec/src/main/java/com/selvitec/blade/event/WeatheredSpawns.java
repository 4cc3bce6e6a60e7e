package com.selvitec.blade.event;

import com.selvitec.blade.BladeConfig;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;

/**
 * Conditionally gives a newly-spawned zombie with an empty main hand a
 * Weathered Blade, either intact or broken. Drowned and zombified piglins
 * are skipped. Both chances are scaled by the difficulty's special multiplier.
 */
public final class WeatheredSpawns {

    private WeatheredSpawns() {
    }

    /**
     * @return the chosen blade stack, or {@code null} if nothing was placed.
     */
    public static ItemStack onFinalizeSpawn(Mob mob, DifficultyInstance difficulty, float roll) {
        if (!(mob instanceof Zombie)) return null;
        // Drowned and zombified piglins pass the zombie check, so they are excluded here.
        if (mob instanceof Drowned || mob instanceof ZombifiedPiglin) return null;
        if (!mob.getMainHandItem().isEmpty()) return null;

        float effective = difficulty.getSpecialMultiplier();
        float normalChance = (float) BladeConfig.get().weatheredBladeSpawnChance;
        float brokenChance = (float) BladeConfig.get().brokenWeatheredBladeSpawnChance;
        // The broken chance is the outer band. With normal 0.02, broken 0.05 and multiplier 1, a
        // roll below 0.02 gets the intact blade, 0.02 to 0.05 the broken one, and the rest
        // nothing. If normal is at least broken, no broken blade can come up.
        if (roll >= brokenChance * effective) return null;

        // Rolls below the intact chance get the intact blade; the rest of the
        // broken band gets the broken one.
        String key = roll < normalChance * effective
                ? "item.selvitec.weathered_blade"
                : "item.selvitec.weathered_blade_broken";

        ItemStack stack = BladeDrops.named(key, mob.registryAccess());
        // A failed lookup leaves the hand empty and returns null.
        if (stack == null) return null;

        mob.setItemSlot(EquipmentSlot.MAINHAND, stack);
        return stack;
    }
}
