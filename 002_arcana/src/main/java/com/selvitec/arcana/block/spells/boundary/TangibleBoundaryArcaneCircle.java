/*
 * Registers the tangible boundary circle under its name and creates its block entity.
 * InvisibleBarrierBlock's random tick looks that entity up by position and reads its radius and
 * barrier flag to decide which wall cells survive.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.spells.BoundaryBlockTileEntity;
import com.selvitec.arcana.tile.boundary.TangibleBoundaryArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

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

    /**
     * A full-width slab one-sixteenth of a block tall, the same dimensions as SpellCloth's box.
     */
    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 0.0625, 1);

    /**
     * Passes straight to the base class, so this circle's comparator output is whatever
     * BoundaryBlockTileEntity produces.
     */
    protected int getAnalogOutputSignal(BlockState blockState, Level worldIn, BlockPos pos, Direction direction) {
        return super.getAnalogOutputSignal(blockState, worldIn, pos, direction);
    }
}
