// Stand-in for Minecraft's RandomizableContainer: a container filled from a loot table when first opened.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer {
    /** The saved data's key for the loot table, and for its seed. */
    String LOOT_TABLE_TAG = "LootTable";
    String LOOT_TABLE_SEED_TAG = "LootTableSeed";

    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable);

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    default void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    /** Gives the container block entity at the position a loot table and seed. */
    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(lootTable, random.nextLong());
        }
    }
}
