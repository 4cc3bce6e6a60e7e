/*
 * A structure processor that adds hanging roots to dark oak parts of a template. About 15% of
 * blocks in the chunk being generated are picked, with one roll per position. A picked plank or
 * non-top slab gets roots written into the air below it. A picked closed, top-half dark oak
 * trapdoor becomes hanging roots itself if the world block above it is sturdy and is not a wall.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class MonasteryRootsProcessor implements StructureProcessor {
    public static final MonasteryRootsProcessor INSTANCE = new MonasteryRootsProcessor();
    /**
     * No settings, so the codec always decodes to INSTANCE.
     */
    public static final MapCodec<MonasteryRootsProcessor> CODEC = MapCodec.unit(INSTANCE);

    private MonasteryRootsProcessor() {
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
        // Positions outside the chunk being generated are skipped.
        if (!MonasteryProcessors.belongsToThisChunk(level, blockInfo.pos())) {
            return blockInfo;
        }

        RandomSource blockRandom = settings.getRandom(blockInfo.pos());

        // A roll of 0.15 or more leaves the block alone, so about 15% of positions go on to the
        // checks below.
        if (blockRandom.nextFloat() >= 0.15F) {
            return blockInfo;
        }

        BlockState originalState = blockInfo.state();

        // && binds tighter than ||, so dark oak planks always match, and dark oak slabs match only
        // when they are bottom or double.
        if (originalState.is(Blocks.DARK_OAK_PLANKS)
                || originalState.is(Blocks.DARK_OAK_SLAB)
                && originalState.getValue(SlabBlock.TYPE) != SlabType.TOP
        ) {
            BlockPos below = blockInfo.pos().below();
            BlockState belowState = level.getBlockState(below);

            // Roots are written only into air below the block, directly into the chunk; the planks
            // or slab themselves stay as they are.
            if (belowState.isAir()) {
                MonasteryProcessors.writeQuietly(level, below, Blocks.HANGING_ROOTS.defaultBlockState());
            }

            return blockInfo;
        }

        // From here on, only closed dark oak trapdoors in the top half continue.
        if (!originalState.is(Blocks.DARK_OAK_TRAPDOOR)
                || originalState.getValue(TrapDoorBlock.HALF) != Half.TOP
                || originalState.getValue(TrapDoorBlock.OPEN)
        ) {
            return blockInfo;
        }

        BlockPos above = blockInfo.pos().above();
        BlockState aboveState = level.getBlockState(above);

        // The block above is read from the world rather than the template, and it must present a
        // sturdy downward face.
        if (aboveState.isAir()
                || !aboveState.isFaceSturdy(level, above, Direction.DOWN)
                || aboveState.getBlock() instanceof WallBlock) {
            return blockInfo;
        }

        // The trapdoor is replaced by hanging roots, keeping any block entity data.
        return new StructureTemplate.StructureBlockInfo(
                blockInfo.pos(),
                Blocks.HANGING_ROOTS.defaultBlockState(),
                blockInfo.nbt()
        );
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }
}
