/*
 * Acts as a base for arcane circle block entities that are also their own ticker. On the server it
 * first runs the AboveChecker scan if the subclass implements it, then calls arcaneCircleTick once
 * every blockCycle ticks. On the client it calls arcaneCircleClientTick on every tick.
 */
package com.selvitec.arcana.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ArcaneCircleTickingTileEntity extends ArcaneCircleTileEntity implements BlockEntityTicker<ArcaneCircleTickingTileEntity> {
    public int tickCounter = 0;
    public ArcaneCircleTickingTileEntity(BlockPos pos, BlockState blockState) {
        super(pos, blockState);
    }

    public ArcaneCircleTickingTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public int blockCycle(){
        return 1;
    }

    @Override
    public void tick(Level pLevel, BlockPos pPos, BlockState pState, ArcaneCircleTickingTileEntity blockEntity) {
        if(!pLevel.isClientSide()) {
            if (blockEntity instanceof AboveChecker ac){
                ac.tickAC(pLevel, blockEntity);
            }

            // The counter starts at 0, so the first call comes on tick blockCycle + 1 and then
            // every blockCycle ticks; with 3 it fires on ticks 4, 7, 10.
            if (tickCounter >= blockCycle()){
                arcaneCircleTick(pLevel, pPos, pState, blockEntity);
                tickCounter = 0;
            }
            tickCounter++;
        } else {
            arcaneCircleClientTick(pLevel, pPos, pState, blockEntity);
        }
    }

    /**
     * Both hooks do nothing by default; subclasses override them to act on the server cycle or on
     * every client tick.
     */
    public void arcaneCircleTick(Level pLevel, BlockPos pPos, BlockState pState, ArcaneCircleTickingTileEntity blockEntity){}

    public void arcaneCircleClientTick(Level pLevel, BlockPos pPos, BlockState pState, ArcaneCircleTickingTileEntity blockEntity){}
}
