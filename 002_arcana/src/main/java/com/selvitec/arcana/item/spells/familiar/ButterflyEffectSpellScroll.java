/*
 * Scroll spell that gives its caster the foresight effect for a configured duration. Its mana
 * price is a fixed config value.
 */
package com.selvitec.arcana.item.spells.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ButterflyEffectSpellScroll extends SpellScroll {
    public ButterflyEffectSpellScroll() {
        super("butterfly_effect");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.BUTTERFLY_EFFECT_MANA_COST;
    }
    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        // Without scroll arcana nothing is applied and the cast reports failure.
        if (scrollArcana != null) {
            EffectUtil.buff(user, ModEffects.FORESIGHT.getDelegate(), true,
                    MTConfig.BUTTERFLY_EFFECT_DURATION);
            return true;
        }
        return false;
    }
}
