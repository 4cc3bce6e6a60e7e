package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A stair step left hanging over the drop the monastery stands on is carried down to the ground:
 * more steps of the same stair are set below and in front of it until one rests on solid ground.
 */
public final class MonasteryStairsProcessor implements StructureProcessor {
    public static final MonasteryStairsProcessor INSTANCE = new MonasteryStairsProcessor();

    /** The longest flight carried down. */
    static final int MAX_STEPS = 16;

    private MonasteryStairsProcessor() {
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
        BlockState state = blockInfo.state();
        if (!(state.getBlock() instanceof StairBlock) || state.getValue(StairBlock.HALF) != Half.BOTTOM) {
            return blockInfo;
        }
        if (!MonasteryProcessors.belongsToThisChunk(level, blockInfo.pos())) {
            return blockInfo;
        }
        // A step faces up its flight, so the flight goes on down the other way.
        Direction down = state.getValue(StairBlock.FACING).getOpposite();
        BlockPos.MutableBlockPos pos = blockInfo.pos().mutable();
        for (int i = 0; i < MAX_STEPS; i++) {
            if (level.getBlockState(pos.below()).isSolid()) break;
            pos.move(down).move(Direction.DOWN);
            if (!MonasteryProcessors.inWritableColumn(level, pos) || level.getBlockState(pos).isSolid()) break;
            MonasteryProcessors.writeQuietly(level, pos, state);
        }
        return blockInfo;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }

    /** After INSTANCE, so the unit codec captures it. */
    public static final MapCodec<MonasteryStairsProcessor> CODEC = MapCodec.unit(INSTANCE);
}
