// Stand-in for Minecraft's FurnaceBlockEntity: a furnace that cooks by its own recipe type.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.FURNACE, pos, state, RecipeType.SMELTING);
    }
}
