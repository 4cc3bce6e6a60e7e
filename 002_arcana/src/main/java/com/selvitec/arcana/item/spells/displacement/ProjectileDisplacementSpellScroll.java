/*
 * Spell scroll named "projectile_displacement" that costs no initial mana and, on cast, calls
 * ProjectileDisplacementSpellEffect.teleportToLastArrow for the caster.
 */
package com.selvitec.arcana.item.spells.displacement;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.displacement.ProjectileDisplacementSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ProjectileDisplacementSpellScroll extends SpellScroll {
    public ProjectileDisplacementSpellScroll() {
        super("projectile_displacement");
    }

    @Override
    public int getInitialManaCost() {
        // Unlike the other scrolls here, no MTConfig value is read, so the cost is fixed at zero.
        return 0;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        return scrollArcana != null && ProjectileDisplacementSpellEffect.teleportToLastArrow(user);
    }
}
