/*
 * Scroll spell that summons a familiar for its caster at a mana price read from config.
 */
package com.selvitec.arcana.item.spells.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.familiar.SummonFamiliarSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SummonFamiliarSpellScroll extends SpellScroll {
    public SummonFamiliarSpellScroll() {
        super("summon_familiar");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.SUMMON_FAMILIAR_MANA_COST;
    }

    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        if (scrollArcana != null) {
            // Success is reported as soon as the summon has been invoked; nothing from the call is
            // inspected, so any cast with scroll arcana counts as done.
            SummonFamiliarSpellEffect.summonFamiliar(user);
            return true;
        }
        return false;
    }
}
