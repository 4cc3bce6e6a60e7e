/*
 * Spell scroll named "immunity_exchange" with a configured mana cost; a cast calls
 * ImmunityExchangeSpellEffect.buffImmunityExchange on the caster.
 */
package com.selvitec.arcana.item.spells.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.exchange.ImmunityExchangeSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ImmunityExchangeSpellScroll extends SpellScroll {
    public ImmunityExchangeSpellScroll() {
        super("immunity_exchange");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.IMMUNITY_EXCHANGE_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // Returns false without buffing when the scroll component is null; otherwise the buff
        // call's boolean is returned as the cast result.
        return scrollArcana != null && ImmunityExchangeSpellEffect.buffImmunityExchange(user);
    }
}
