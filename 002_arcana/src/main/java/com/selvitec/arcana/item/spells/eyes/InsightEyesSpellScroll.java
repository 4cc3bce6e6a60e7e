/*
 * Spell scroll named "insight" that costs INSIGHT_MANA_COST. On cast it applies the INSIGHT effect
 * to its caster via EffectUtil.buff, using the configured INSIGHT_TIME.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InsightEyesSpellScroll extends SpellScroll {
    public InsightEyesSpellScroll() {
        super("insight");
    }
    @Override
    public int getInitialManaCost() {
        return MTConfig.INSIGHT_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // Null scroll data fails the cast. Otherwise the buff is applied and success is reported
        // without checking the buff's outcome.
        if (scrollArcana == null) return false;
        EffectUtil.buff(user, ModEffects.INSIGHT.getDelegate(), true, MTConfig.INSIGHT_TIME);
        return true;
    }
}
