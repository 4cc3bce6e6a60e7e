/*
 * Spell scroll named "black_flame" that applies the BLACK_FLAME_EYES effect to its caster through
 * EffectUtil.buff. It uses the BLACK_FLAME_TIME and BLACK_FLAME_MANA_COST values from MTConfig.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BlackFlameEyesSpellScroll extends SpellScroll {
    public BlackFlameEyesSpellScroll() {
        super("black_flame");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.BLACK_FLAME_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // Only a null scroll component fails the cast; past this check true is returned whatever
        // the buff does.
        if (scrollArcana == null) return false;

        EffectUtil.buff(user, ModEffects.BLACK_FLAME_EYES.getDelegate(), true, MTConfig.BLACK_FLAME_TIME);
        return true;
    }
}
