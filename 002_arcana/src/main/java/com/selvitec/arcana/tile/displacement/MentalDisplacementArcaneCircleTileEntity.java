/*
 * A circle that does not tick; beyond what ArcaneCircleTileEntity provides, it only implements
 * ScrollGiver, which hands out a mental displacement scroll.
 */
package com.selvitec.arcana.tile.displacement;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.ScrollGiver;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class MentalDisplacementArcaneCircleTileEntity extends ArcaneCircleTileEntity implements ScrollGiver {

    public MentalDisplacementArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.mentalDisplacement.get(), pos, state);
    }

    /*
        ============
        ScrollGiver
        ============
     */

    @Override
    public ItemStack getItemToGive() {
        // Builds a new one-item stack on every call, so callers can keep or change it without
        // affecting later calls.
        return new ItemStack(ModItems.mentalDisplacementScroll.get());
    }
}
