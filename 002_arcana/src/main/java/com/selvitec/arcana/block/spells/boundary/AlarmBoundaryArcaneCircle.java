/*
 * Registers the alarm variant of the boundary circle block under its name and ties it to its own
 * block entity type. Comparators can then read that entity's detected flag as a signal.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.AlarmBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AlarmBoundaryArcaneCircle extends BoundaryBlockTileEntity<AlarmBoundaryArcaneCircleTileEntity> {

    public AlarmBoundaryArcaneCircle(){
        super("arcane_circle_alarm_barrier");
    }
    @Override
    public Class<AlarmBoundaryArcaneCircleTileEntity> getTileEntityClass() {
        return AlarmBoundaryArcaneCircleTileEntity.class;
    }
    @Nullable
    @Override
    public AlarmBoundaryArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new AlarmBoundaryArcaneCircleTileEntity(blockPos,blockState);
    }
    /**
     * Reads the block entity at pos. If it is an alarm entity whose detected flag is set, the
     * output is the maximum strength, 15. Otherwise, including when no entity is present, the base
     * class decides the value.
     */
    protected int getAnalogOutputSignal(BlockState blockState, Level worldIn, BlockPos pos, Direction direction) {
        BlockEntity te = worldIn.getBlockEntity(pos);
        if(te instanceof AlarmBoundaryArcaneCircleTileEntity alarm){
            if(alarm.detected){
                return 15;
            }
        }
        return super.getAnalogOutputSignal(blockState, worldIn, pos, direction);
    }
}
