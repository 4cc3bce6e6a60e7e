/*
 * Spell scroll named "death_collection" whose mana cost is DEATH_COLLECTION_MANA_COST. On cast it
 * gives the caster the DEATH_COLLECTION_EYES effect through EffectUtil.buff, using the configured
 * DEATH_COLLECTION_TIME.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DeathCollectionEyesSpellScroll extends SpellScroll {
    public DeathCollectionEyesSpellScroll() {
        super("death_collection");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.DEATH_COLLECTION_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        if (scrollArcana == null) return false;


        // The arguments follow the same pattern as the other eye scrolls, and the cast counts as
        // successful whatever the buff call does.
        EffectUtil.buff(user, ModEffects.DEATH_COLLECTION_EYES.getDelegate(), true, MTConfig.DEATH_COLLECTION_TIME);
        return true;
    }
}
