package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

/**
 * The binding gaze: while it lasts, whatever creature its holder looks at is bound, frozen in
 * place, for as long as the gaze stays on it.
 */
public class BindingEyesPotion extends EyesPotion {
    /** Ticks a glance binds for; renewed every tick the gaze holds. */
    private static final int BOUND_TICKS = 20;

    protected BindingEyesPotion() {
        super(ModEffects.getColorNumber(252, 45, 225));
    }

    /** Server only: binds the creature the player looks at, if their spells don't spare it. */
    public static void bindingEyesPlayerTick(Player player) {
        if (player.level().isClientSide() || !EffectUtil.hasBuff(player, ModEffects.BINDING_EYES.getDelegate())) {
            return;
        }
        Entity target = Utils.selectEntityNearCursor(player, MTConfig.GLOBAL_LOOK_RANGE, player.level(),
                e -> e instanceof LivingEntity && e != player, true);
        if (target instanceof LivingEntity living && !ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), player.getUUID(), living)) {
            EffectUtil.buff(living, ModEffects.BOUND.getDelegate(), false, BOUND_TICKS, false);
            if (living instanceof Mob mob) {
                // Mobs have no input to take away, so their walking is stopped here.
                mob.getNavigation().stop();
            }
            if (living instanceof Creeper) {
                MandatoryFun.completeFunReq(player, MandatoryFun.FUN_REQS.CREEPER_BINDING_EYES);
            }
        }
    }
}
