/*
 * Spell scroll named "damage_exchange" with a configured mana cost; a cast calls
 * DamageExchangeSpellEffect.addProtectionToUser on the caster.
 */
package com.selvitec.arcana.item.spells.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.exchange.DamageExchangeSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DamageExchangeSpellScroll extends SpellScroll {
    public DamageExchangeSpellScroll() {
        super("damage_exchange");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.DAMAGE_EXCHANGE_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // The null check on the scroll component runs first and short-circuits. Once scroll data
        // exists, the boolean from addProtectionToUser alone decides success.
        return scrollArcana != null && DamageExchangeSpellEffect.addProtectionToUser(user);
    }
}
