package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.ProjectionArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The projection circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name ProjectionArcaneCircleTileEntity, the type given as the generic argument.
 */
public class ProjectionArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ProjectionArcaneCircleTileEntity> {

    public ProjectionArcaneCircle() {
        super("arcane_circle_projection");
    }

    @Override
    public Class<ProjectionArcaneCircleTileEntity> getTileEntityClass() {
        return ProjectionArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable ProjectionArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ProjectionArcaneCircleTileEntity(blockPos, blockState);
    }
}
