// Stand-in for Minecraft's BlastFurnaceBlockEntity: a furnace that cooks by its own recipe type.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BLAST_FURNACE, pos, state, RecipeType.BLASTING);
    }
}
