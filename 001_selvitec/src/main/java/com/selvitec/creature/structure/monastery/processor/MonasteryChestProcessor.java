/*
 * A structure processor that stamps a configured loot table, and a per-position seed, into the
 * block entity data of template blocks. This makes the containers roll their contents when they
 * are first opened. The loot table key is read from the "loot_table" field.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootTable;

public final class MonasteryChestProcessor implements StructureProcessor {
    /**
     * The loot table is given as a registry key in the loot table registry.
     */
    public static final MapCodec<MonasteryChestProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceKey.codec(Registries.LOOT_TABLE)
                    .fieldOf("loot_table")
                    .forGetter(processor -> processor.lootTable)
    ).apply(instance, MonasteryChestProcessor::new));

    /**
     * Shared by every block this processor handles.
     */
    private final ResourceKey<LootTable> lootTable;

    public MonasteryChestProcessor(final ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(
            LevelReader level,
            BlockPos piecePos,
            BlockPos pieceBottomCenter,
            BlockPos unused,
            StructureTemplate.StructureBlockInfo blockInfo,
            StructurePlaceSettings settings
    ) {
        // This runs for every block without a chunk check or block-type check. It writes the loot
        // table into the template block entity data, which is loaded when the block is placed.
        RandomSource blockRandom = settings.getRandom(blockInfo.pos());
        // Blocks with no block entity data are returned untouched, so only blocks that carry data
        // receive a loot table.
        if (blockInfo.nbt() == null) {
            return blockInfo;
        }
        // The tag is copied so the template's own data is not modified and reused across
        // placements.
        CompoundTag nbt = blockInfo.nbt().copy();
        nbt.putString(RandomizableContainer.LOOT_TABLE_TAG, lootTable.identifier().toString());
        // The seed comes from the per-position random source, so each container rolls from its own
        // seed.
        nbt.putLong(RandomizableContainer.LOOT_TABLE_SEED_TAG, blockRandom.nextLong());
        return new StructureTemplate.StructureBlockInfo(blockInfo.pos(), blockInfo.state(), nbt);
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }
}
