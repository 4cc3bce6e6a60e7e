/*
 * Declares the projectile displacement circle as a block extending
 * SingleUseArcaneCircleBlockTileEntity, with ProjectileDisplacementArcaneCircleTileEntity as its
 * block entity type. Apart from the identifier and the entity class and factory, all behaviour
 * comes from the base.
 */
package com.selvitec.arcana.block.spells.displacement;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.displacement.ProjectileDisplacementArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ProjectileDisplacementArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<ProjectileDisplacementArcaneCircleTileEntity> {
    public ProjectileDisplacementArcaneCircle() {
        // This identifier string goes straight to the base constructor and is unique among the
        // circles here.
        super("arcane_circle_projectile_displacement");
    }

    /**
     * Shares the class's type argument with newBlockEntity, so both name the same entity class.
     */
    @Override
    public Class<ProjectileDisplacementArcaneCircleTileEntity> getTileEntityClass() {
        return ProjectileDisplacementArcaneCircleTileEntity.class;
    }

    /**
     * Always returns a freshly built entity and never null.
     */
    @Override
    public @Nullable ProjectileDisplacementArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new ProjectileDisplacementArcaneCircleTileEntity(blockPos, blockState);
    }
}
