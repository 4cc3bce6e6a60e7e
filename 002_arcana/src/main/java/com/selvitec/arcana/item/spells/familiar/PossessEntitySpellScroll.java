/*
 * Scroll spell that tries to possess the entity the caster is looking at. Its mana price is read
 * from config.
 */
package com.selvitec.arcana.item.spells.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.familiar.PossessEntityEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PossessEntitySpellScroll extends SpellScroll {

    public PossessEntitySpellScroll() {
        super("possess_entity");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.POSSESS_ENTITY_MANA_COST;
    }

    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        // The short-circuit keeps the possession attempt from running at all when scroll arcana is
        // missing; otherwise the result is the effect's own success flag.
        return scrollArcana != null && PossessEntityEffect.possessLookingAt(user);
    }
}
