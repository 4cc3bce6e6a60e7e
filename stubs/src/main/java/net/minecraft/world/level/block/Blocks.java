// Stand-in for Minecraft's Blocks: the game's blocks that the mods name; plain full cubes unless noted.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

import java.util.function.Function;

public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block OBSIDIAN = register("obsidian", Block::new, BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).replaceable());

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
