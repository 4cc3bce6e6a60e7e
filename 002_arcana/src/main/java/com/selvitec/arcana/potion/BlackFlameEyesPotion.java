package com.selvitec.arcana.potion;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.networking.BlackFirePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The black flame gaze: while it lasts, its holder sets black flame to what they look at, once
 * a second: a creature starts black-burning, a block catches black fire on the face looked at.
 */
public class BlackFlameEyesPotion extends EyesPotion {
    /** Ticks between kindlings. */
    private static final int KINDLE_TICKS = 20;

    protected BlackFlameEyesPotion() {
        super(ModEffects.getColorNumber(20, 0, 30));
    }

    /** Server only. */
    public static void blackFlameEyesPlayerTick(Player player) {
        if (player.level().isClientSide() || !EffectUtil.hasBuff(player, ModEffects.BLACK_FLAME_EYES.getDelegate())
                || player.level().getGameTime() % KINDLE_TICKS != 0) {
            return;
        }
        Entity target = Utils.selectEntityNearCursor(player, MTConfig.GLOBAL_LOOK_RANGE, player.level(),
                e -> e instanceof LivingEntity && e != player, true);
        if (target instanceof LivingEntity living) {
            if (!ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), player.getUUID(), living)) {
                EffectUtil.buff(living, ModEffects.BLACK_BURNING.getDelegate(), false, MTConfig.BLACK_FLAME_DEBUFF_TIME);
                notifyIfBurning(living);
            }
            return;
        }
        HitResult hit = Utils.rayTraceEyes(player, MTConfig.GLOBAL_LOOK_RANGE);
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos fire = blockHit.getBlockPos().relative(blockHit.getDirection());
            if (Utils.isBlockAir(player.level(), fire)) {
                player.level().setBlockAndUpdate(fire, ModBlocks.blackFireBlock.get().defaultBlockState());
            }
        }
    }

    /** Tells the clients tracking the entity that it black-burns, if it does, so they draw the flames. */
    public static void notifyIfBurning(LivingEntity entity) {
        if (!entity.level().isClientSide() && EffectUtil.hasBuff(entity, ModEffects.BLACK_BURNING.getDelegate())) {
            PacketHandler.sendTracking(entity, new BlackFirePacket(entity.getId(), true));
        }
    }
}
