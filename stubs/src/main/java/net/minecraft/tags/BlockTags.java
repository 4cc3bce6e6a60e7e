// Stand-in for Minecraft's BlockTags: tags of blocks; members come from data tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public interface BlockTags {
    TagKey<Block> LEAVES = create("leaves");
    TagKey<Block> LOGS = create("logs");
    TagKey<Block> ANVIL = create("anvil");
    TagKey<Block> CAMPFIRES = create("campfires");
    TagKey<Block> FIRE = create("fire");
    TagKey<Block> WALLS = create("walls");
    TagKey<Block> WOODEN_FENCES = create("wooden_fences");
    TagKey<Block> NYLIUM = create("nylium");
    TagKey<Block> RED_SANDS = create("red_sands");
    TagKey<Block> COLORLESS_SANDS = create("colorless_sands");
    TagKey<Block> SAND = create("sand");
    TagKey<Block> DIRT = create("dirt");
    TagKey<Block> ANIMALS_SPAWNABLE_ON = create("animals_spawnable_on");
    TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    TagKey<Block> MINEABLE_WITH_HOE = create("mineable/hoe");
    TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
    TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel");
    TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");
    TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = create("incorrect_for_diamond_tool");
    TagKey<Block> INCORRECT_FOR_IRON_TOOL = create("incorrect_for_iron_tool");
    TagKey<Block> INCORRECT_FOR_STONE_TOOL = create("incorrect_for_stone_tool");
    TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = create("incorrect_for_wooden_tool");
    TagKey<Block> INCORRECT_FOR_GOLD_TOOL = create("incorrect_for_gold_tool");
    TagKey<Block> ORES_IN_GROUND_STONE = create("stone_ore_replaceables");
    TagKey<Block> ORES_IN_GROUND_DEEPSLATE = create("deepslate_ore_replaceables");
    TagKey<Block> ORES_IN_GROUND_NETHERRACK = create("base_stone_nether");
    TagKey<Block> WITHER_IMMUNE = create("wither_immune");
    TagKey<Block> DRAGON_IMMUNE = create("dragon_immune");
    TagKey<Block> GOLD_ORES = create("gold_ores");

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
