/*
 * Integration hooks with no behaviour: the registration, creative-tab, consolidation and renderer
 * methods do nothing, and the queries return fixed values.
 */
package com.selvitec.arcana.integration.jousting;

import com.selvitec.arcana.entity.WeaponProjectileEntity;
import com.selvitec.arcana.platform.event.BuildCreativeModeTabContentsEvent;
import com.selvitec.arcana.platform.event.LevelTickEvent;
import com.selvitec.arcana.platform.event.RegisterClientExtensionsEvent;
import com.selvitec.arcana.platform.registry.RegisterEvent;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class JoustingProxy {

	public void registerItems(RegisterEvent.RegisterHelper<net.minecraft.world.item.Item> itemRegistryEvent) {}

	public void addToCreativeTab(BuildCreativeModeTabContentsEvent pEvent) {}

	/**
	 * Leaves both output lists untouched, so a caller collecting entities to delete or spawn gets
	 * nothing added from here.
	 */
	public void powerConsolidation(LevelTickEvent pEvent, ItemEntity itemEntity, List<ItemEntity> toDelete, List<WeaponProjectileEntity> toSpawn, int powerLimit) {}

	/**
	 * Always false, so no stack is treated as renderable.
	 */
	public boolean shouldRender(ItemStack informationStack) {
		return false;
	}

	/**
	 * No item counts as a hoard gate, and hoardGateRotation below likewise gives 0 for every item.
	 */
	public boolean hoard_gate(net.minecraft.world.item.Item item ) {
		return false;
	}

	public float hoardGateRotation(net.minecraft.world.item.Item item) {
		return 0;
	}

	public void registerRenderer(RegisterClientExtensionsEvent event) {}
}
