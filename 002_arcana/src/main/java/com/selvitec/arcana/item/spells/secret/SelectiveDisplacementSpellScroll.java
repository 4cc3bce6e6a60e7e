/*
 * Provides the selective displacement scroll, whose cast gives the caster the selective
 * displacement effect through EffectUtil.buff for the configured time. The scroll costs the
 * configured selective displacement mana. Missing scroll data makes the cast fail without applying
 * anything.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SelectiveDisplacementSpellScroll extends SpellScroll {
	
	public SelectiveDisplacementSpellScroll() {
		super("selective_displacement");
	}
	
	@Override
	public int getInitialManaCost() {
		return MTConfig.SELECTIVE_DISPLACEMENT_MANA_COST;
	}

	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		if (scrollArcana != null) {
			EffectUtil.buff(user, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate(), false, MTConfig.SELECTIVE_DISPLACEMENT_TIME);
			return true;
		} else {
			return false;

		}
	}
}
