package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.TangibleBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Boundary circle whose block entity decides whether the ring of InvisibleBarrierBlock walls is
 * maintained.
 */
public class TangibleBoundaryArcaneCircle extends BoundaryBlockTileEntity<TangibleBoundaryArcaneCircleTileEntity> {

    public TangibleBoundaryArcaneCircle(){
        super("arcane_circle_tangible_barrier");
    }
    @Override
    public Class<TangibleBoundaryArcaneCircleTileEntity> getTileEntityClass() {
        return TangibleBoundaryArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable TangibleBoundaryArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new TangibleBoundaryArcaneCircleTileEntity(blockPos,blockState);
    }

    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 0.0625, 1);

    /**
     * Reads the block entity before calling super and turns off the barrier. Walls then fail
     * shouldIPerformBarrier on their next random tick. Walls that later find no circle at
     * boundaryCircle also remove themselves.
     */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel worldIn, BlockPos pos, boolean movedByPiston) {
        BlockEntity te = worldIn.getBlockEntity(pos);
        if(te instanceof TangibleBoundaryArcaneCircleTileEntity){
            ((TangibleBoundaryArcaneCircleTileEntity) te).doNotBarrier();
        }
        super.affectNeighborsAfterRemoval(state, worldIn, pos, movedByPiston);
    }


    protected int getAnalogOutputSignal(BlockState blockState, Level worldIn, BlockPos pos, Direction direction) {
        return super.getAnalogOutputSignal(blockState, worldIn, pos, direction);
    }
}
