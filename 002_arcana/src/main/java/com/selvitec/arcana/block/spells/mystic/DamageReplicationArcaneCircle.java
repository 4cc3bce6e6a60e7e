/*
 * Defines the block for the damage replication circle. It gives the single-use circle base the id
 * "arcane_circle_damage_replication" and binds the block to
 * DamageReplicationArcaneCircleTileEntity, which it reports as its class and constructs for each
 * position and state.
 */
package com.selvitec.arcana.block.spells.mystic;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.mystic.DamageReplicationArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class DamageReplicationArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<DamageReplicationArcaneCircleTileEntity> {

    public DamageReplicationArcaneCircle(){
        super("arcane_circle_damage_replication");
    }

    @Override
    public Class<DamageReplicationArcaneCircleTileEntity> getTileEntityClass() {
        // Matches both the generic argument and the object that newBlockEntity returns.
        return DamageReplicationArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable DamageReplicationArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new DamageReplicationArcaneCircleTileEntity(blockPos, blockState);
    }
}
