/*
 * Turns a cast of the scroll into a staff for the caster: doSpell builds one staff stack, hands it
 * over through Utils.giveOrDrop, and always reports success.
 */
package com.selvitec.arcana.item.spells.mystic;

import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Scroll that hands the caster a bursting mana staff. */
public class MysticStaffSpellScroll extends SpellScroll {

    public MysticStaffSpellScroll() {
        super("bursting_mana");
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {
        // A new one-item stack is made on every cast, so each cast yields another staff.
        Utils.giveOrDrop(user, new ItemStack(ModItems.explosionStaff.get()));
        return true;
    }
}
