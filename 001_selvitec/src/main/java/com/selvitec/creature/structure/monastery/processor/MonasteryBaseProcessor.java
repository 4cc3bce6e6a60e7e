/*
 * A structure processor that re-rolls each cobbled deepslate block in a template as cobbled or
 * polished deepslate. It then extends a pillar of the same mix straight down into the chunk until
 * it reaches a solid block or leaves the writable height range. Both steps run only for positions
 * in the chunk being generated.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class MonasteryBaseProcessor implements StructureProcessor {
    /**
     * INSTANCE is declared before CODEC, so the unit codec is built from an already-created
     * instance.
     */
    public static final MonasteryBaseProcessor INSTANCE = new MonasteryBaseProcessor();

    private MonasteryBaseProcessor() {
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
        if (!blockInfo.state().is(Blocks.COBBLED_DEEPSLATE)) {
            return blockInfo;
        }

        if (!MonasteryProcessors.belongsToThisChunk(level, blockInfo.pos())) {
            return blockInfo;
        }

        // The pillar starts one block below the template block.
        BlockPos.MutableBlockPos pos = blockInfo.pos().mutable().move(Direction.DOWN);
        BlockState belowState = level.getBlockState(pos);

        // The top block and every pillar block draw in sequence from this one per-position random
        // source.
        RandomSource blockRandom = settings.getRandom(blockInfo.pos());
        StructureTemplate.StructureBlockInfo transformedBlockInfo = new StructureTemplate.StructureBlockInfo(
                blockInfo.pos(),
                chooseRandomState(blockRandom),
                blockInfo.nbt()
        );

        // Extend the foundation downwards until it reaches solid ground.
        while (MonasteryProcessors.inWritableColumn(level, pos) && !belowState.isSolid()) {
            // inWritableColumn requires Y to be strictly above the level minimum, so the loop
            // stops before the lowest layer even when no solid block was found.
            MonasteryProcessors.writeQuietly(level, pos, chooseRandomState(blockRandom));
            pos.move(Direction.DOWN);
            belowState = level.getBlockState(pos);
        }

        return transformedBlockInfo;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }

    /**
     * The codec takes no fields and always yields INSTANCE.
     */
    public static final MapCodec<MonasteryBaseProcessor> CODEC = MapCodec.unit(INSTANCE);

    /**
     * A roll above 0.7 gives polished deepslate, so about 30% of blocks are polished.
     */
    static BlockState chooseRandomState(RandomSource random) {
        float v = random.nextFloat();

        return v > 0.7F
                ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
    }
}
