package com.selvitec.arcana.block.spells.secret;

import com.selvitec.arcana.block.spells.SingleUseArcaneCircleBlockTileEntity;
import com.selvitec.arcana.tile.secret.BindingVowArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The binding vow circle: used with spell cloth under it, it gives its scroll and is spent. Both
 * overrides must name BindingVowArcaneCircleTileEntity, the type given as the generic argument.
 */
public class BindingVowArcaneCircle extends SingleUseArcaneCircleBlockTileEntity<BindingVowArcaneCircleTileEntity> {

    public BindingVowArcaneCircle() {
        super("arcane_circle_binding_vow");
    }

    @Override
    public Class<BindingVowArcaneCircleTileEntity> getTileEntityClass() {
        return BindingVowArcaneCircleTileEntity.class;
    }

    @Override
    public @Nullable BindingVowArcaneCircleTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new BindingVowArcaneCircleTileEntity(blockPos, blockState);
    }
}
