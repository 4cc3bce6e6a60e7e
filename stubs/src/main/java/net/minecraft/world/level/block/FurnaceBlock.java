// Stand-in for Minecraft's FurnaceBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

public class FurnaceBlock extends AbstractFurnaceBlock {
    public FurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends AbstractFurnaceBlockEntity> blockEntityType() {
        return BlockEntityTypes.FURNACE;
    }
}
