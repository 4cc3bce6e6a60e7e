package com.selvitec.arcana.tile.boundary;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ModTileEntities;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The draining ward: each cycle every creature in it that the caster's spells don't spare loses a
 * little life, and the caster, if online, is healed by as much.
 */
public class DrainLifeBoundaryArcaneCircleTileEntity extends BoundaryArcaneCircleTileEntity {
    /** Life drained from each creature per cycle. */
    private static final float DRAIN = 1.0F;

    public DrainLifeBoundaryArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.drainLifeBoundary.get(), pos, state);
    }

    @Override
    public void doBarrier(List<LivingEntity> entities) {
        Player caster = getCaster();
        for (LivingEntity e : entities) {
            if (!ContractArcaneCircleTileEntity.isImmuneToSpell(level, getCasterUUID(), e)) {
                EffectUtil.magicAttack(e, DRAIN, caster);
                if (caster != null) {
                    caster.heal(DRAIN);
                }
            }
        }
    }

    @Override
    public ItemStack getItemToGive() {
        return new ItemStack(ModItems.boundaryDrainLifeScroll.get());
    }
}
