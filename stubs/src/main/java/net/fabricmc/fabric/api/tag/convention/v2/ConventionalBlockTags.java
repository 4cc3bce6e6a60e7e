// Stand-in for Fabric's ConventionalBlockTags: the shared "c:" block tags.
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Only a few of the conventional block tags are declared here; Fabric's ConventionalBlockTags has
 * many more, such as STONES and STORAGE_BLOCKS.
 */
public final class ConventionalBlockTags {
    private ConventionalBlockTags() {
    }

    public static final TagKey<Block> ORES = tag("ores");
    public static final TagKey<Block> ORES_IN_GROUND_STONE = tag("ores_in_ground/stone");
    public static final TagKey<Block> ORES_IN_GROUND_DEEPSLATE = tag("ores_in_ground/deepslate");
    public static final TagKey<Block> ORES_IN_GROUND_NETHERRACK = tag("ores_in_ground/netherrack");
    public static final TagKey<Block> SANDS = tag("sands");
    public static final TagKey<Block> RED_SANDS = tag("sands/red");
    public static final TagKey<Block> COLORLESS_SANDS = tag("sands/colorless");
    public static final TagKey<Block> GLASS_BLOCKS = tag("glass_blocks");
    public static final TagKey<Block> CHESTS = tag("chests");
    public static final TagKey<Block> WOODEN_CHESTS = tag("chests/wooden");
    public static final TagKey<Block> BARRELS = tag("barrels");
    public static final TagKey<Block> WOODEN_BARRELS = tag("barrels/wooden");
    public static final TagKey<Block> DIAMOND_ORES = tag("ores/diamond");
    public static final TagKey<Block> EMERALD_ORES = tag("ores/emerald");
    public static final TagKey<Block> LAPIS_ORES = tag("ores/lapis");
    public static final TagKey<Block> GOLD_ORES = tag("ores/gold");

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", path));
    }
}
