/*
 * Spell scroll named "ascension" that takes its mana cost from MTConfig. On cast it passes the
 * caster's block X, Z and Y to AscensionSpellEffect.teleportEntityToSurface and returns that
 * call's result.
 */
package com.selvitec.arcana.item.spells.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.displacement.AscensionSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AscensionSpellScroll extends SpellScroll {
    public AscensionSpellScroll() {
        super("ascension");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.ASCENSION_SCROLL_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        // A null scroll component fails the cast before the effect is reached.
        if (scrollArcana == null) return false;

        // The caster fills both entity arguments and also supplies its own UUID.
        BlockPos upos = user.blockPosition();
        return AscensionSpellEffect.teleportEntityToSurface(upos.getX(), upos.getZ(), user, upos.getY(), user, user.getUUID(), false);

    }
}
