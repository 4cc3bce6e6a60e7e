package com.selvitec.arcana.item.spells.mystic;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.mystic.SevenfoldBloomSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Scroll that raises a sevenfold bloom around its caster, a shield that explosions spare. */
public class SevenfoldBloomSpellScroll extends SpellScroll {

    public SevenfoldBloomSpellScroll() {
        super("sevenfold_bloom");
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {
        SevenfoldBloomSpellEffect.spawnSevenfoldBloom(user);
        return true;
    }
}
