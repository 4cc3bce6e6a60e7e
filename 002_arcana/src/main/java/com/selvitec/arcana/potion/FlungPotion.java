/*
 * While FLUNG lasts, keeps a launched entity's horizontal speed up, and removes the effect once
 * EffectUtil.noMoreSoaring reports true.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class FlungPotion extends CooldownPotion {

    protected FlungPotion() {
    }

    public static void flungLivingTick(LivingEntity player) {
        if(!player.level().isClientSide()) {
            if (EffectUtil.noMoreSoaring(player) && EffectUtil.hasBuff(player, ModEffects.FLUNG.getDelegate())) {
                EffectUtil.debuff(player, ModEffects.FLUNG.getDelegate());
            } else if (!EffectUtil.noMoreSoaring(player) && EffectUtil.hasBuff(player, ModEffects.FLUNG.getDelegate())) {
                // Dividing X and Z by 0.92 raises horizontal speed by about 8.7% each tick, and
                // needsSync sends the new velocity to clients.
                player.setDeltaMovement(player.getDeltaMovement().multiply(1.0/0.92, 1.0, 1.0/0.92));
                player.needsSync = true;
                // Resetting the connection's airborne tick counter keeps the long flight from
                // counting as time spent off the ground.
                if (player instanceof Player) {
                    ((ServerPlayer)player).connection.aboveGroundTickCount = 0;
                }
            }
        }
    }
}
