/*
 * Provides the binding vow scroll, whose spell is handled entirely by BindingVowEffect. The scroll
 * costs the configured binding vow mana. When a dropped copy of the scroll is destroyed by
 * on-fire, in-fire or lava damage, the owning player's stored binding vow is cleared.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.secret.BindingVowEffect;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.util.Utils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BindingVowSpellScroll extends SpellScroll {

	public BindingVowSpellScroll() {
		super("binding_vow");
	}
	
	@Override
	public int getInitialManaCost() {
		return MTConfig.BINDING_VOW_MANA_COST;
	}

	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		return BindingVowEffect.bindingVowEffect(user);
	}
	
	@Override
	public void onDestroyed(ItemEntity itemEntity) {
		// The base destruction handling runs first, before the damage type is checked.
		super.onDestroyed(itemEntity);
		DamageSource damageSource = CommonHooks.destroyingDamage(itemEntity);
		// fire
		
		if (damageSource.is(DamageTypes.ON_FIRE) || damageSource.is(DamageTypes.IN_FIRE) || damageSource.is(DamageTypes.LAVA)) {
			Entity e = itemEntity.getOwner();
			
			// Clearing applies only when the owner is a server player; a null owner or any other
			// entity leaves every vow as it is.
			if (e instanceof ServerPlayer) {
				IArcana arcana = Utils.getPlayerArcana((Player) e);
				// Passing null is how the vow is cleared, so burning the scroll undoes it for its
				// owner.
				arcana.setBindingVow(null);
			}
		}
	}
}
