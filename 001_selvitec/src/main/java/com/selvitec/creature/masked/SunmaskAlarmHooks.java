/*
 * Registers two Fabric callbacks that act on the server side only. The block callback calls
 * SunmaskAggro.aggroSunmask when a player uses a chest, or holds flint and steel, a TNT minecart
 * or one of the listed block items. The item callback does the same when a player uses a lava
 * bucket. Both callbacks return PASS, so they observe the interaction without cancelling or
 * replacing it.
 */
package com.selvitec.creature.masked;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;

/**
 * Wires the sunmask-aggro triggers — opening chests, lighting fire, etc. — as Fabric
 * interaction callbacks.
 */
public final class SunmaskAlarmHooks {
    private SunmaskAlarmHooks() {}

    /**
     * Each call registers both listeners again, so this is meant to run once during setup.
     */
    public static void init() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!level.isClientSide() && player instanceof ServerPlayer) {
                onUseBlock(player, level, hit.getBlockPos(), player.getItemInHand(hand));
            }
            return InteractionResult.PASS;
        });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (!level.isClientSide() && player instanceof ServerPlayer) {
                onUseItem(player, player.getItemInHand(hand));
            }
            return InteractionResult.PASS;
        });
    }

    public static void onUseBlock(Player player, Level level, BlockPos pos, ItemStack held) {
        // The clicked block matters only for chests. The other checks look at the held stack,
        // whatever block was hit.
        if (level.getBlockState(pos).getBlock() instanceof ChestBlock
                || held.is(Items.FLINT_AND_STEEL)
                || held.is(Items.TNT_MINECART)
                || placesAlarmBlock(held)) {
            SunmaskAggro.aggroSunmask(player);
        }
    }

    public static void onUseItem(Player player, ItemStack held) {
        // Only a lava bucket triggers from item use; every other held item is ignored here.
        if (held.is(Items.LAVA_BUCKET)) SunmaskAggro.aggroSunmask(player);
    }

    private static boolean placesAlarmBlock(ItemStack held) {
        // Items that aren't BlockItems never match; for the rest, the block they place is compared
        // against five blocks.
        return held.getItem() instanceof BlockItem bi
                && (bi.getBlock() == Blocks.FIRE
                || bi.getBlock() == Blocks.TNT
                || bi.getBlock() == Blocks.RESPAWN_ANCHOR
                || bi.getBlock() == Blocks.DISPENSER
                || bi.getBlock() == Blocks.CACTUS);
    }
}
