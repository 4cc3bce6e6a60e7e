// Stand-in for Minecraft's JigsawBlock: joins structure pieces; its orientation says which way it faces.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class JigsawBlock extends Block {
    public JigsawBlock(Properties properties) {
        super(properties);
    }

    /** The way the jigsaw faces; the stand-in's jigsaw states carry a horizontal facing when they have one. */
    public static Direction getFrontFacing(BlockState state) {
        return state.hasProperty(HorizontalDirectionalBlock.FACING) ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
    }

    /** Two jigsaws join when each faces the other and the source's target names the candidate. */
    public static boolean canAttach(StructureTemplate.JigsawBlockInfo source, StructureTemplate.JigsawBlockInfo candidate) {
        Direction a = getFrontFacing(source.info().state());
        Direction b = getFrontFacing(candidate.info().state());
        return a == b.getOpposite() && source.target().equals(candidate.name());
    }
}
