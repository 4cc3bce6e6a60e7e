/*
 * Fires a summoned sword from a blade holder on a fresh press of the summon key. The handler
 * checks the blade, pays its soul points only once the sword entity exists, aims at the locked
 * target or along the look, and spawns the sword before marking the combo and playing a sound.
 */
package com.selvitec.blade.ability;

import com.selvitec.blade.BladeConfig;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.entity.SummonedSwordEntity;
import com.selvitec.blade.entity.SwordEntities;
import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Summon-blade key: conjures a sword beside the holder and fires it at the locked target, or
 * along the look, paying the blade's soul points.
 */
final class SummonedSwordArts {
    private SummonedSwordArts() {}

    /** Speed of a fired sword, in blocks per tick. */
    static final float SPEED = 3.0F;

    static void init() {
        InputCommandEvents.register((player, state, old, current) -> {
            // Only a fresh press summons; holding the key does nothing more.
            if (old.contains(InputCommand.M_DOWN) || !current.contains(InputCommand.M_DOWN)) return;
            ItemStack stack = player.getMainHandItem();
            if (!BladeState.has(stack)) return;
            BladeState blade = BladeState.of(stack);
            int cost = BladeConfig.get().summonSwordCost;
            // With 50 points and a cost of 20 the sword fires and 30 remain; with 15 points
            // nothing happens.
            if (blade.isBroken() || blade.getSoulPoints() < cost) return;
            SummonedSwordEntity sword = SwordEntities.SUMMONED_SWORD.create(player.level(), EntitySpawnReason.TRIGGERED);
            // Returning before the payment means a failed creation costs nothing.
            if (sword == null) return;
            blade.setSoulPoints(blade.getSoulPoints() - cost);

            // The sword starts half a block above the eyes, and the aim at a target is measured
            // from there, so it heads for the target's box center.
            Vec3 from = player.getEyePosition().add(0, 0.5, 0);
            Entity target = blade.getTargetEntity(player.level());
            Vec3 dir = target != null
                    ? target.getBoundingBox().getCenter().subtract(from)
                    : player.getLookAngle();
            sword.setPos(from.x, from.y, from.z);
            sword.setOwner(player);
            sword.setColor(blade.getColorCode());
            sword.shoot(dir.x, dir.y, dir.z, SPEED, 0.0F);
            player.level().addFreshEntity(sword);
            BladeAbilities.setMainHandCombo(player, s -> ComboState.SLASH_ARTS);
            BladeAbilities.playNotify(player, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7F, 1.6F);
        });
    }
}
