/*
 * An arcane circle block entity whose ScrollGiver result is an insight eyes scroll. Its remaining
 * behavior is inherited from ArcaneCircleTileEntity.
 */
package com.selvitec.arcana.tile.eyes;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class InsightEyesArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver{

    /**
     * Registers this instance under the insightEyes type and passes position and state through.
     */
    public InsightEyesArcaneCircleTileEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModTileEntities.insightEyes.get(), pPos, pBlockState);
    }

    /**
     * Returns a fresh stack holding one scroll, so nothing is shared between calls or callers.
     */
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.insightEyesScroll.get());
    }
    
}
