/*
 * While FORESIGHT is active, a player's block placement, block break or hit is turned into a
 * ButterflyEntity, all on the server. Each handler builds the butterfly and lets it record the
 * effect it carries, then spawns it only if checkBlockAndChunk finds room. Placing and breaking
 * also cancel the original event. When BUTTERFLY_EFFECT_SINGLE_USE is set, the first butterfly
 * that spawns ends FORESIGHT.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.butterfly.ButterflyEntity;
import com.selvitec.arcana.platform.event.BlockEvent;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.util.EffectUtil;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class ForesightPotion extends MobEffect {
    protected ForesightPotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 45));
    }

    /**
     * Counts butterflies already in the chunk column, both those whose origPos equals p and all of
     * them, and refuses once either count reaches its limit, so a spawn passes only while both
     * counts stay below their limits. E.g. with a block limit of 2, one existing butterfly at p
     * brings the count to 1 and passes, while a second would bring it to 2 and fail. A limit of 0
     * turns the feature off by returning false.
     */
    public static boolean checkBlockAndChunk(BlockPos p, Level level) {
        if(!(MTConfig.BUTTERFLY_EFFECT_BLOCK_LIMIT == 0 || MTConfig.BUTTERFLY_EFFECT_CHUNK_LIMIT == 0)) {
            LevelChunk c = level.getChunk(p);
            ChunkPos cp = c.getPos();
            //box covering the whole column of this chunk
            AABB aabb = new AABB(cp.getMinBlockX(), level.getMinY(), cp.getMinBlockZ(),
                    cp.getMaxBlockX(), level.getMaxY(), cp.getMaxBlockZ());
            List<ButterflyEntity> lst = level.getEntities(ModEntities.BUTTERFLY.get(), aabb, Objects::nonNull);
            int numBlock = 0;
            int numChunk = 0;
            for (ButterflyEntity be : lst) {
                if (be.origPos.equals(p)) {
                    numBlock++;
                }
                numChunk++;
                if (numBlock >= MTConfig.BUTTERFLY_EFFECT_BLOCK_LIMIT) return false;
                if (numChunk >= MTConfig.BUTTERFLY_EFFECT_CHUNK_LIMIT) return false;
            }
            return true;
        }
        return false;
    }

    public static void butterflyPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if(event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Block entities are excluded, and the main hand must hold a block item because that
            // stack is what the butterfly carries.
            if (!player.level().isClientSide() && EffectUtil.hasBuff(player, ModEffects.FORESIGHT.getDelegate()) &&
                    !event.getPlacedBlock().hasBlockEntity() &&
                    player.getMainHandItem().getItem() instanceof BlockItem) {
                // The random int below 6000000 and the float in [0.2, 0.7) go to the butterfly's
                // constructor, as in the other two handlers.
                ButterflyEntity butterfly = new ButterflyEntity(event.getEntity().level(), player,
                        player.getRandom().nextInt(6000000),
                        player.getRandom().nextFloat() * 0.5f + 0.2f);
                // An 8-block ray must hit a block to supply the clicked face, and if it misses the
                // event is left uncancelled.
                if(player.pick(8, 1.0f, false) instanceof BlockHitResult r){
                    // The butterfly gets a one-item copy; the held stack shrinks only once it spawns.
                    butterfly.setPlaceEffect(event.getPos(), r.getDirection(), event.getPlacedBlock(), player.getMainHandItem().copyWithCount(1));
                    if(checkBlockAndChunk(butterfly.origPos, player.level())) {
                        player.getMainHandItem().shrink(1);
                        player.level().addFreshEntity(butterfly);
                        ModTriggers.BUTTERFLY.get().trigger((ServerPlayer) player);
                        event.setCanceled(true);
                        if(MTConfig.BUTTERFLY_EFFECT_SINGLE_USE) EffectUtil.debuff(player, ModEffects.FORESIGHT.getDelegate());
                    }
                }
            }
        }
    }

    public static void butterflyBreakBlock(BreakBlockEvent event) {
        // Air and block entities are skipped, and the broken block's state is handed to the
        // butterfly before the break is cancelled.
        if(event.getPlayer() != null && !event.getPlayer().level().isClientSide() && !event.getState().isAir() &&
                !event.getState().hasBlockEntity() && EffectUtil.hasBuff(event.getPlayer(), ModEffects.FORESIGHT.getDelegate())) {
            if(event.getPlayer().pick(8, 1.0f, false) instanceof BlockHitResult r){
                ButterflyEntity butterfly = new ButterflyEntity(event.getPlayer().level(), event.getPlayer(),
                        event.getPlayer().getRandom().nextInt(6000000),
                        event.getPlayer().getRandom().nextFloat() * 0.5f + 0.2f);
                butterfly.setBreakEffect(event.getPos(), r.getDirection(), event.getState());
                if(checkBlockAndChunk(butterfly.origPos, event.getPlayer().level())) {
                    ModTriggers.BUTTERFLY.get().trigger((ServerPlayer) event.getPlayer());
                    event.getPlayer().level().addFreshEntity(butterfly);
                    event.setCanceled(true);
                    if(MTConfig.BUTTERFLY_EFFECT_SINGLE_USE) EffectUtil.debuff(event.getPlayer(), ModEffects.FORESIGHT.getDelegate());
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one does no ray check and has no event to cancel, and the
     * butterfly records both held items.
     */
    public static void butterflyHit(Player player) {
        if(player != null && !player.level().isClientSide() && EffectUtil.hasBuff(player, ModEffects.FORESIGHT.getDelegate()))
        {
            ButterflyEntity butterfly = new ButterflyEntity(player.level(), player,
                    player.getRandom().nextInt(6000000),
                    player.getRandom().nextFloat() * 0.5f + 0.2f);
            butterfly.setHitEffect(player, player.getMainHandItem(), player.getOffhandItem());
            if(checkBlockAndChunk(butterfly.origPos, player.level())) {
                player.level().addFreshEntity(butterfly);
                ModTriggers.BUTTERFLY.get().trigger((ServerPlayer) player);
                if(MTConfig.BUTTERFLY_EFFECT_SINGLE_USE) EffectUtil.debuff(player, ModEffects.FORESIGHT.getDelegate());
            }

        }
    }
}
