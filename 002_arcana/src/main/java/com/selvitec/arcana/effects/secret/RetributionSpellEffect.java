package com.selvitec.arcana.effects.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Retribution: the creature the caster looks at is brought down to the caster's own health. Each
 * point of health taken costs RETRIBUTION_MANA_PER_DIFFERENCE mana, paid in full or not at all.
 */
public class RetributionSpellEffect {

    /** False when no creature is looked at, it is not healthier than the caster, or mana is short. */
    public static boolean retribution(Player user) {
        Entity picked = Utils.selectEntityNearCursor(user, MTConfig.GLOBAL_LOOK_RANGE, user.level(),
                e -> Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_RETRIBUTION, e, user),
                Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_RETRIBUTION));
        if (!(picked instanceof LivingEntity target)) {
            return false;
        }
        float difference = target.getHealth() - user.getHealth();
        if (difference <= 0) {
            return false;
        }
        int cost = (int) Math.ceil(difference) * MTConfig.RETRIBUTION_MANA_PER_DIFFERENCE;
        if (PlayerManaManager.drainMana(user, cost, false, false) != cost) {
            return false;
        }
        EffectUtil.magicAttack(target, difference, user);
        return true;
    }
}
