/*
 * Lets a blade holder spring off a nearby living entity in mid-air on each fresh jump press; no
 * flag limits it, so every press near an entity springs again.
 */
package com.selvitec.blade.ability;

import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Enemy step: jumping in the air next to a living entity springs off it, as from the ground.
 */
final class EnemyStep {
    private EnemyStep() {}

    static final double STEP_JUMP = 0.6;

    static void init() {
        InputCommandEvents.register((player, state, old, current) -> {
            if (old.contains(InputCommand.JUMP) || !current.contains(InputCommand.JUMP)) return;
            if (player.onGround() || !BladeState.has(player.getMainHandItem())) return;
            // The search box is the player's box grown one block each way sideways and half a
            // block up and down; the player itself and dead entities do not count.
            boolean nearEnemy = !player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e != player && e.isAlive()).isEmpty();
            if (!nearEnemy) return;
            player.setDeltaMovement(player.getDeltaMovement().x, STEP_JUMP, player.getDeltaMovement().z);
            // Flags the new velocity to be sent to the client.
            player.hurtMarked = true;
            player.resetFallDistance();
            BladeAbilities.playNotify(player, SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.5F, 1.2F);
        });
    }
}
