/*
 * Spell scroll named "prediction" that costs CLAIRVOYANCE_MANA_COST. On cast it grants the caster
 * the CLAIRVOYANCE effect via EffectUtil.buff, using the configured CLAIRVOYANCE_TIME.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClairvoyanceEyesSpellScroll extends SpellScroll {
    public ClairvoyanceEyesSpellScroll() {
        super("prediction");
    }
    @Override
    public int getInitialManaCost() {
        return MTConfig.CLAIRVOYANCE_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // Null scroll data returns false before the buff. Any other cast applies the effect and
        // returns true, because the buff call's result is not inspected.
        if (scrollArcana == null) return false;
        EffectUtil.buff(user, ModEffects.CLAIRVOYANCE.getDelegate(), true, MTConfig.CLAIRVOYANCE_TIME);
        return true;
    }
}
