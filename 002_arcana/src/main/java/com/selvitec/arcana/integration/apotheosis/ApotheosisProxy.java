/*
 * Proxy whose unsocket hands back the exact stack it receives, unmodified.
 */
package com.selvitec.arcana.integration.apotheosis;

import net.minecraft.world.item.ItemStack;

public class ApotheosisProxy {

	public ApotheosisProxy() {}

	public ItemStack unsocket(ItemStack stack) {return stack;}
}
