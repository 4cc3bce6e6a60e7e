/*
 * Provides the retribution scroll, whose spell result comes entirely from
 * RetributionSpellEffect.retribution. Its initial mana cost is the configured retribution mana per
 * difference. Its useAction replaces the base version. On the server, for a player who passes
 * matchCaster, it only shrinks the stack when shouldConsume allows it, and adds no mana handling
 * of its own.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.secret.RetributionSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RetributionSpellScroll extends SpellScroll {

	public RetributionSpellScroll() {
		super("retribution");
	}
	
	@Override
	public int getInitialManaCost() {
		return MTConfig.RETRIBUTION_MANA_PER_DIFFERENCE;
	}

	@Override
	public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume) {
		if (!worldIn.isClientSide()) {
			ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
			
			if (entityLiving instanceof Player) {
				Player user = (Player) entityLiving;

				// A caster who fails matchCaster gets no effect and keeps the scroll.
				if (matchCaster(user, scrollArcana)) {
					if (shouldConsume(user, scrollArcana, consume, stack)) {
						stack.shrink(1);
					}
				}
			}
			
		}
	
	}
	
	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		return RetributionSpellEffect.retribution(user);
	}
}
