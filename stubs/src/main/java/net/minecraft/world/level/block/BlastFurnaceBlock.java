// Stand-in for Minecraft's BlastFurnaceBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

public class BlastFurnaceBlock extends AbstractFurnaceBlock {
    public BlastFurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends AbstractFurnaceBlockEntity> blockEntityType() {
        return BlockEntityTypes.BLAST_FURNACE;
    }
}
