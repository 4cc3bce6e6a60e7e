/*
 * Registers the gong blocks, their item and their block entity type in the game registries while
 * the class initializes. Static fields initialize in declaration order, so GONG exists before the
 * item and the block entity type refer to it. Calling the empty init() is enough to load the class
 * and run every registration.
 */
package com.selvitec.creature.structure.monastery.gong;

import com.selvitec.SelvitecMaxMod;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

public final class MonasteryGongs {
    private MonasteryGongs() {
    }

    /**
     * Builds a block registry key in the mod's namespace; the same name must be used for the key
     * passed to register and for the one given to setId.
     */
    private static ResourceKey<Block> blockKey(String name) {
        return ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(name));
    }

    /**
     * Starts from a full copy of the gold block, then overrides tool requirement, strength, sound
     * and piston behaviour; both gong blocks get identical properties.
     */
    private static BlockBehaviour.Properties properties(ResourceKey<Block> key) {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.GOLD_BLOCK)
                .setId(key)
                .requiresCorrectToolForDrops()
                .strength(5.0F)
                .sound(SoundType.ANVIL)
                .pushReaction(PushReaction.POPPED);
    }

    /**
     * blockKey is called twice with the same name, giving two equal keys, so the id stored in the
     * properties matches the registered id.
     */
    public static final Block GONG = Registry.register(BuiltInRegistries.BLOCK, blockKey("gong"), new GongBlock(properties(blockKey("gong"))));

    public static final Block GONG_PART = Registry.register(BuiltInRegistries.BLOCK, blockKey("gong_part"), new GongPartBlock(properties(blockKey("gong_part"))));

    /**
     * The item reuses the "gong" name and takes its description from the block's translation key.
     */
    public static final Item GONG_ITEM = Registry.register(BuiltInRegistries.ITEM, SelvitecMaxMod.id("gong"),
            new BlockItem(GONG, new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("gong")))
                    .useBlockDescriptionPrefix()
            )
    );


    /**
     * Only GONG is listed as a valid block, so GONG_PART never carries a gong block entity.
     */
    public static final BlockEntityType<GongBlockEntity> GONG_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            SelvitecMaxMod.id("gong"),
            new BlockEntityType<>(GongBlockEntity::new, Set.of(GONG))
    );

    public static void init() {
    }
}
