package com.selvitec.arcana.block.spells.projection;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.projection.WeaponShooterArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The weapon shooter circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name WeaponShooterArcaneCircleTileEntity, the type given as the generic argument.
 */
public class WeaponShooterArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<WeaponShooterArcaneCircleTileEntity> {

    public WeaponShooterArcaneCircle() {
        super("arcane_circle_weapon_shooter");
    }

    @Override
    public Class<WeaponShooterArcaneCircleTileEntity> getTileEntityClass() {
        return WeaponShooterArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable WeaponShooterArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new WeaponShooterArcaneCircleTileEntity(blockPos, blockState);
    }
}
