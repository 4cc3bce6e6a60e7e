/*
 * Registers the raked sand content with the game's built-in registries from static field
 * initialisers: a pale and a red raked sand block, a block item for each, and a sand rake item
 * with 64 uses that planks repair. Calling the empty init method loads the class, which runs these
 * registrations. Fields initialise in source order, so each block is registered before the item
 * that wraps it.
 */
package com.selvitec.creature.structure.monastery.sand;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class MonasterySand {

	private MonasterySand() {
		
	}

	/**
	 * Each block uses this key both to register and in setId, so its properties carry the id it is
	 * registered under.
	 */
	private static ResourceKey<Block> blockKey(String name) {
		return ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(name));
	}

	private static ResourceKey<Item> itemKey(String name) {
		return ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(name));
	}

	public static final Block RAKED_SAND = Registry.register(BuiltInRegistries.BLOCK, blockKey("raked_sand"),
			new RakedSand(new ColorRGBA(0xdbd3a0), BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).setId(blockKey("raked_sand"))));

	public static final Block RED_RAKED_SAND = Registry.register(BuiltInRegistries.BLOCK, blockKey("red_raked_sand"),
			new RakedSand(new ColorRGBA(0xa95821), BlockBehaviour.Properties.ofFullCopy(Blocks.RED_SAND).setId(blockKey("red_raked_sand"))));

	/**
	 * Item keys reuse the block names, so each block item shares its block's id, and
	 * useBlockDescriptionPrefix gives it the block's translation key.
	 */
	public static final Item RAKED_SAND_ITEM = Registry.register(BuiltInRegistries.ITEM, SelvitecMaxMod.id("raked_sand"),
			new BlockItem(RAKED_SAND, new Item.Properties().setId(itemKey("raked_sand")).useBlockDescriptionPrefix()));

	public static final Item RED_RAKED_SAND_ITEM = Registry.register(BuiltInRegistries.ITEM, SelvitecMaxMod.id("red_raked_sand"),
			new BlockItem(RED_RAKED_SAND, new Item.Properties().setId(itemKey("red_raked_sand")).useBlockDescriptionPrefix()));

	public static final Item SAND_RAKE = Registry.register(BuiltInRegistries.ITEM, SelvitecMaxMod.id("sand_rake"),
			new SandRakeItem(new Item.Properties().setId(itemKey("sand_rake")).durability(64).repairable(ItemTags.PLANKS)));

	public static void init() {
		
	}
}
