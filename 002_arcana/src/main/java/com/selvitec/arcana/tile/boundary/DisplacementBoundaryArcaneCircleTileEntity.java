package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The shifting ward: a creature the caster's spells don't spare that comes inside is shifted back
 * out, to just beyond the ward's edge on the side it is on.
 */
public class DisplacementBoundaryArcaneCircleTileEntity extends BoundaryArcaneCircleTileEntity {

    public DisplacementBoundaryArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.displacementBoundary.get(), pos, state);
    }

    @Override
    public void doBarrier(List<LivingEntity> entities) {
        Vec3 center = Vec3.atBottomCenterOf(worldPosition);
        for (LivingEntity e : entities) {
            if (ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), e)) {
                continue;
            }
            Vec3 away = new Vec3(e.getX() - center.x, 0, e.getZ() - center.z);
            // One standing on the circle itself is sent out to the north.
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, -1) : away.normalize();
            Vec3 target = center.add(away.scale(getBarrierRadius() + 1.5));
            e.teleportTo(target.x, e.getY(), target.z);
        }
    }

    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.boundaryDisplacementScroll.get());
    }
}
