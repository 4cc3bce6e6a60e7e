/*
 * A scroll case variant with configured durability that keeps scrolls after casting, loses one
 * durability per cast, checks its own config blacklist, and takes no enchantments.
 */
package com.selvitec.arcana.item.scroll_case;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.common.ConfigDurability;

import java.util.ArrayList;

import net.fabricmc.fabric.api.item.v1.EnchantingContext;
import net.minecraft.core.Holder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class ScrollCaseFirstArt extends ScrollCase implements ConfigDurability, MenuProvider {

	public ScrollCaseFirstArt() {
		super("scroll_case_first_art", new Item.Properties().durability(MTConfig.FIRST_ART_DURABILITY));

		addPropertyOverrides();
	}

	@Override
	public boolean canBeEnchantedWith(ItemStack stack, Holder<Enchantment> enchantment, EnchantingContext context) {
		// Both branches require supportsEnchantment, which always returns false, so no context can
		// enchant this case.
		return context == EnchantingContext.PRIMARY
				? supportsEnchantment(stack, enchantment) && super.canBeEnchantedWith(stack, enchantment, context)
				: supportsEnchantment(stack, enchantment);
	}

	public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
		return false;
	}

	@Override
	public boolean consumesScroll() {
		return false;
	}

	@Override
	public boolean requiresDura() {
		return true;
	}

	@Override
	public ArrayList<? extends String> getBlacklist() {
		// Uses the configured list directly instead of the base case's empty one.
		return (ArrayList<? extends String>) MTConfig.SCROLL_CASE_FIRST_ART_BLACKLIST;
	}

	@Override
	public int getMaxDamage(ItemStack stack) {
		return MTConfig.FIRST_ART_DURABILITY;
	}
}
