/*
 * Applies the immunity-exchange effect for MTConfig.IMMUNITY_EXCHANGE_TIME to an entity picked
 * near the caster's cursor, falling back to the caster when nothing qualifies. getEnemy does the
 * pick within the global look range using the scroll's selection predicate; buffImmunityExchange
 * applies the effect to the result.
 */
package com.selvitec.arcana.effects.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ImmunityExchangeSpellEffect {
    public static LivingEntity getEnemy(Player user) {
        Entity e = Utils.selectEntityNearCursor(user,
                MTConfig.GLOBAL_LOOK_RANGE, user.level(),
                (ent)-> Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_IMMUNITY_EXCHANGE, ent, user),
                Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_IMMUNITY_EXCHANGE)
        );
        // A non-living pick, or no pick at all, becomes null so the caller falls back to the
        // caster.
        return e instanceof LivingEntity ? (LivingEntity) e : null;
    }
    public static boolean buffImmunityExchange(Player user) {
        LivingEntity e = getEnemy(user);
        if(e != null) {
            EffectUtil.buff(e, ModEffects.IMMUNITY_EXCHANGE.getDelegate(),
                    true, MTConfig.IMMUNITY_EXCHANGE_TIME);
        } else {
            EffectUtil.buff(user, ModEffects.IMMUNITY_EXCHANGE.getDelegate(),
                    true, MTConfig.IMMUNITY_EXCHANGE_TIME);
        }
        // One of the two branches runs every time, so the result is always true.
        return true;
    }
}
