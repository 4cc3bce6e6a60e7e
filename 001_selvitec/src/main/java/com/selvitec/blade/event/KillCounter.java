package com.selvitec.blade.event;

import com.selvitec.blade.state.BladeState;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Counts kills made with the blade. Bumps {@link BladeState#getKillCount} on
 * the stack in the killer's main hand whenever they kill something.
 */
public final class KillCounter {

    private KillCounter() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // This is the causing entity, so a projectile kill counts for its shooter when the
            // blade is in the shooter's main hand.
            Entity attacker = source.getEntity();
            if (!(attacker instanceof LivingEntity living)) return;

            // Only the main hand counts; a blade in the off hand gets nothing.
            ItemStack stack = living.getMainHandItem();
            if (stack.isEmpty() || !BladeState.has(stack)) return;

            BladeState state = BladeState.of(stack);
            state.setKillCount(state.getKillCount() + 1);
        });
    }
}
