package com.selvitec.creature.masked;

import net.minecraft.world.item.ItemStack;

/**
 * One trade a sunmask offers: what it wants, and what it gives for it.
 */
public record SunmaskOffer(ItemStack input, ItemStack output) {
}
