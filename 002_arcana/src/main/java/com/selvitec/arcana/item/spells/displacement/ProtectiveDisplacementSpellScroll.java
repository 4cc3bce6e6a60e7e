/*
 * Spell scroll named "protective_displacement" with a configured mana cost; a cast calls
 * ProtectiveDisplacementSpellEffect.addProtectionToUser on the caster and reports its result.
 */
package com.selvitec.arcana.item.spells.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.displacement.ProtectiveDisplacementSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ProtectiveDisplacementSpellScroll extends SpellScroll {
    public ProtectiveDisplacementSpellScroll() {
        super("protective_displacement");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.PROTECTIVE_DISPLACEMENT_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // The effect is never invoked when the scroll component is null, so a cast without scroll
        // data fails without this method changing anything.
        return scrollArcana != null && ProtectiveDisplacementSpellEffect.addProtectionToUser(user);
    }
}
