/*
 * Defines the block for the mystic staff circle. It passes "arcane_circle_mystic_staff" to the
 * single-use circle base, and links the block to MysticStaffArcaneCircleTileEntity, which it
 * reports as its class and creates for each position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.MysticStaffArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class MysticStaffArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<MysticStaffArcaneCircleTileEntity> {

    public MysticStaffArcaneCircle(){
        super("arcane_circle_mystic_staff");
    }

    @Override
    public Class<MysticStaffArcaneCircleTileEntity> getTileEntityClass() {
        // Has to agree with the type built in newBlockEntity below.
        return MysticStaffArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable MysticStaffArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new  MysticStaffArcaneCircleTileEntity(blockPos, blockState);
    }
}
