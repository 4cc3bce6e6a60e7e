/*
 * Registers four things under the same "supply_crate" path in the "selvitec" namespace: the crate
 * block, its block item, the block entity type bound to that block, and the crate menu type. All
 * four registrations are static field initializers, so they run when the class is first
 * initialized, in the order they are written. The item and the block entity type both read
 * SUPPLY_CRATE, so they must stay below it.
 */
package com.selvitec.airdrop;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Registers the supply crate block, its item, block entity type and menu. */
public final class SupplyCrateBlocks {

    private SupplyCrateBlocks() {
    }

    /**
     * Every id here lives in the selvitec namespace, including the loot table keys built in
     * SupplyCrateBlockEntity.
     */
    static Identifier id(String path) {
        // The block key, the item key, the registry ids and the loot table keys in
        // SupplyCrateBlockEntity all pass through here, so changing the namespace also moves the
        // loot table paths.
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }

    private static ResourceKey<Block> blockKey(String path) {
        return ResourceKey.create(Registries.BLOCK, id(path));
    }

    /**
     * The block is registered under blockKey("supply_crate") and also told that key through setId.
     * Both are built from the same path, so the two keys match.
     */
    public static final Block SUPPLY_CRATE = Registry.register(
            BuiltInRegistries.BLOCK,
            blockKey("supply_crate"),
            new SupplyCrateBlock(BlockBehaviour.Properties.of()
                    .setId(blockKey("supply_crate"))
                    .strength(3.0F)
                    .sound(SoundType.WOOD)));

    public static final Item SUPPLY_CRATE_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            id("supply_crate"),
            new BlockItem(SUPPLY_CRATE, new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, id("supply_crate")))
                    .useBlockDescriptionPrefix()));

    /**
     * The factory is the crate's (pos, state) constructor. The valid-block set names only
     * SUPPLY_CRATE, which must already be set when this line runs.
     */
    public static final BlockEntityType<SupplyCrateBlockEntity> SUPPLY_CRATE_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            id("supply_crate"),
            new BlockEntityType<>(SupplyCrateBlockEntity::new, Set.of(SUPPLY_CRATE)));

    public static final MenuType<SupplyCrateMenu> SUPPLY_CRATE_MENU = Registry.register(
            BuiltInRegistries.MENU,
            id("supply_crate"),
            new MenuType<>(SupplyCrateMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Calling this forces the class to initialize, which runs every register call above. The
     * method itself does nothing.
     */
    public static void init() {
    }
}
