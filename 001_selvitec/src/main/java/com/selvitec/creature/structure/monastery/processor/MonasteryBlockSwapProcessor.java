/*
 * A configurable structure processor. Any template block whose block type matches one of the
 * listed states is swapped for a weighted pick from MonasteryBlockStates. It can carry over the
 * original block's property values. Blocks outside the chunk being generated, and blocks that
 * match nothing, pass through unchanged.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class MonasteryBlockSwapProcessor implements StructureProcessor {
    /**
     * copy_properties defaults to true when it is absent from the data.
     */
    public static final MapCodec<MonasteryBlockSwapProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BlockState.CODEC.listOf().fieldOf("to_replace").forGetter(processor -> processor.toReplace),
            MonasteryBlockStates.CODEC.codec().fieldOf("replace_with").forGetter(processor -> processor.replaceWith),
            Codec.BOOL.optionalFieldOf("copy_properties", true).forGetter(processor -> processor.copyProperties)
    ).apply(instance, MonasteryBlockSwapProcessor::new));

    private final List<BlockState> toReplace;
    private final MonasteryBlockStates replaceWith;
    private final boolean copyProperties;

    public MonasteryBlockSwapProcessor(List<BlockState> toReplace, MonasteryBlockStates replaceWith, boolean copyProperties) {
        this.toReplace = toReplace;
        this.replaceWith = replaceWith;
        this.copyProperties = copyProperties;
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
        // Only the block type of each listed state is compared, so its property values are
        // ignored; the first matching entry decides.
        for (BlockState state : toReplace) {
            if (!blockInfo.state().is(state.getBlock())) {
                continue;
            }

            // A matching block outside the current chunk is kept unswapped.
            if (!MonasteryProcessors.belongsToThisChunk(level, blockInfo.pos())) {
                return blockInfo;
            }

            // The pick depends on a random source for this position.
            RandomSource random = settings.getRandom(blockInfo.pos());
            BlockState replacement = replaceWith.choose(random);

            if (copyProperties) {
                // Property values the replacement block shares with the original, such as stair
                // facing or slab type, are copied over. Values it lacks are dropped.
                replacement = replacement.getBlock().withPropertiesOf(blockInfo.state());
            }

            // Block entity data from the template is kept on the replacement.
            return new StructureTemplate.StructureBlockInfo(blockInfo.pos(), replacement, blockInfo.nbt());
        }

        return blockInfo;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }
}
