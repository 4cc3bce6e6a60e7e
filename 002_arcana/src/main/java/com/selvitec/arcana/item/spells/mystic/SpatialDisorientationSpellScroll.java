/*
 * Casting this scroll gives the caster a staff: doSpell makes a one-item stack of the spatial
 * staff, passes it to Utils.giveOrDrop, then returns true.
 */
package com.selvitec.arcana.item.spells.mystic;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Scroll that hands the caster a warped space staff. */
public class SpatialDisorientationSpellScroll extends SpellScroll {

    public SpatialDisorientationSpellScroll() {
        super("spatial_disorientation");
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {
        // Nothing is checked or spent in this method, so every cast adds one more staff.
        Utils.giveOrDrop(user, new ItemStack(ModItems.spatialStaff.get()));
        return true;
    }
}
