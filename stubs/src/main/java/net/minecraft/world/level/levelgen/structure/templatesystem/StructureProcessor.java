// Stand-in for Minecraft's StructureProcessor: changes each template block as a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface StructureProcessor {
    /** The block to place instead of this template block, or null to place none. */
    StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos piecePos, BlockPos pieceBottomCenter,
                                                      BlockPos unused, StructureTemplate.StructureBlockInfo blockInfo,
                                                      StructurePlaceSettings settings);

    MapCodec<? extends StructureProcessor> codec();
}
