/*
 * Spell scroll named "mental_displacement" with a configured mana cost; casting delegates to
 * MentalDisplacementSpellEffect.leaveBody on the caster.
 */
package com.selvitec.arcana.item.spells.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.displacement.MentalDisplacementSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MentalDisplacementSpellScroll extends SpellScroll {
    public MentalDisplacementSpellScroll() {
        super("mental_displacement");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.MENTAL_DISPLACEMENT_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // The order of the && matters: a null scroll component returns false before leaveBody is
        // called. The effect therefore runs only when scroll data exists, and its result decides
        // success.
        return scrollArcana != null && MentalDisplacementSpellEffect.leaveBody(user);
    }
}
