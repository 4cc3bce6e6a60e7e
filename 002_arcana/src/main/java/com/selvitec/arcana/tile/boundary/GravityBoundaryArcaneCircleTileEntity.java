package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gravity ward: anything in it that the caster's spells don't spare, projectiles included, is
 * pulled down hard, so nothing flies or leaps inside it.
 */
public class GravityBoundaryArcaneCircleTileEntity extends BoundaryArcaneCircleTileEntity {
    /** Downward speed, in blocks per tick, given to what is off the ground. */
    private static final double PULL = 1.0;

    public GravityBoundaryArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.gravityBoundary.get(), false, pos, state);
    }

    @Override
    public void doBarrierNonLiving(List<Entity> entities) {
        for (Entity e : entities) {
            if (!e.onGround() && !ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), e)) {
                e.setDeltaMovement(e.getDeltaMovement().x, Math.min(e.getDeltaMovement().y, -PULL), e.getDeltaMovement().z);
                // The server changed the motion, so it is sent to the clients.
                e.hurtMarked = true;
            }
        }
    }

    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.boundaryGravityScroll.get());
    }
}
