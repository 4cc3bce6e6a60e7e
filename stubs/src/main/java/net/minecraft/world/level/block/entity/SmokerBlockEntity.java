// Stand-in for Minecraft's SmokerBlockEntity: a furnace that cooks by its own recipe type.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
    public SmokerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.SMOKER, pos, state, RecipeType.SMOKING);
    }
}
