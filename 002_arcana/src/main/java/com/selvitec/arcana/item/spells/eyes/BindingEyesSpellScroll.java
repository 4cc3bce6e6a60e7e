/*
 * Spell scroll named "mystic_eyes" that costs MYSTIC_EYES_MANA_COST. On cast it applies the
 * BINDING_EYES mob effect to the caster through EffectUtil.buff, using MTConfig.MYSTIC_EYES_TIME.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BindingEyesSpellScroll extends SpellScroll {
    public BindingEyesSpellScroll() {
        super("mystic_eyes");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.MYSTIC_EYES_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        if (scrollArcana == null) return false;

        EffectUtil.buff(user, ModEffects.BINDING_EYES.getDelegate(), true, MTConfig.MYSTIC_EYES_TIME);
        // The outcome of the buff call is not checked, so any cast that has scroll data succeeds.
        return true;
    }
}
