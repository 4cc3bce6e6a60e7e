/*
 * Provides the presence concealment scroll, which costs the configured fogveil mana. A cast gives
 * the caster two single fogveil items, each through Utils.giveOrDrop. A cast with null scroll data
 * gives nothing and returns false.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PresenceConcealmentSpellScroll extends SpellScroll {
	
	public PresenceConcealmentSpellScroll() {
		super("presence_concealment");
	}
	
	@Override
	public int getInitialManaCost() {
		return MTConfig.FOGVEIL_MANA_COST;
	}

	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		if (scrollArcana != null) {
			ItemStack s = new ItemStack(ModItems.fogveil.get());
			s.setCount(1);
			Utils.giveOrDrop(user, s);
			// A new stack is built for the second item rather than reusing s, so each giveOrDrop
			// call gets its own stack.
			s = new ItemStack(ModItems.fogveil.get());
			s.setCount(1);
			Utils.giveOrDrop(user, s);
			return true;
		} else {
			return false;

		}
	}
}
