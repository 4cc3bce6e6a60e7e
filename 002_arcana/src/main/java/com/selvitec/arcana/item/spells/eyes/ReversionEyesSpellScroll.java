/*
 * Spell scroll named "reversion_eyes" that applies the REVERSION_EYES effect to the caster through
 * EffectUtil.buff. It uses REVERSION_EYES_TIME and the mana cost REVERSION_EYES_MANA_COST from
 * MTConfig.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ReversionEyesSpellScroll extends SpellScroll {
    public ReversionEyesSpellScroll() {
        super("reversion_eyes");
    }
    @Override
    public int getInitialManaCost() {
        return MTConfig.REVERSION_EYES_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // The scroll component must be present. Past this check the cast always succeeds, because
        // nothing returned by buff is examined.
        if (scrollArcana == null) return false;

        EffectUtil.buff(user, ModEffects.REVERSION_EYES.getDelegate(), true, MTConfig.REVERSION_EYES_TIME);
        return true;
    }
}
