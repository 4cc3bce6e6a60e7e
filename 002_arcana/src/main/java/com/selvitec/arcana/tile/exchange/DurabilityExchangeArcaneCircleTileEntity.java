package com.selvitec.arcana.tile.exchange;

import com.selvitec.arcana.mana.ActiveCircleConfig;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ModTileEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The wear exchange circle: of the worn items lying on it, the most worn is mended by wearing down
 * the least worn, a few points each second, so wear moves from one tool to another.
 */
public class DurabilityExchangeArcaneCircleTileEntity extends ArcaneCircleTickingTileEntity {
    /** Points of wear moved per cycle. */
    private static final int WEAR_PER_CYCLE = 4;

    public DurabilityExchangeArcaneCircleTileEntity(BlockPos pos, BlockState state) {
        super(ModTileEntities.durabilityExchange.get(), pos, state);
    }

    @Override
    public int blockCycle() {
        return 20;
    }

    @Override
    public void arcaneCircleTick(Level level, BlockPos pos, BlockState state, ArcaneCircleTickingTileEntity blockEntity) {
        List<ItemStack> stacks = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos), ItemEntity::isAlive).stream()
                .map(ItemEntity::getItem).filter(ItemStack::isDamageableItem).sorted(Comparator.comparingInt(ItemStack::getDamageValue))
                .toList();
        if (stacks.size() < 2 || !ActiveCircleConfig.tryToOperate(this, getCasterUUID())) {
            return;
        }
        ItemStack donor = stacks.get(0);
        ItemStack worn = stacks.get(stacks.size() - 1);
        // The donor keeps at least one use, so the exchange never breaks it.
        int moved = Math.min(Math.min(WEAR_PER_CYCLE, (worn.getDamageValue() - donor.getDamageValue()) / 2),
                Math.min(worn.getDamageValue(), donor.getMaxDamage() - 1 - donor.getDamageValue()));
        if (moved > 0) {
            worn.setDamageValue(worn.getDamageValue() - moved);
            donor.setDamageValue(donor.getDamageValue() + moved);
        }
    }
}
