// Stand-in for Minecraft's ServerPlayerGameMode: how the server carries out a player's use and break actions.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Right click with an item in the air: the item's use; a returned stack replaces the held one. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.use(level, player, hand);
        if (result instanceof InteractionResult.Success success && success.heldItemTransformedTo() != null
                && success.heldItemTransformedTo() != stack) {
            player.setItemInHand(hand, success.heldItemTransformedTo());
        }
        if (stack.isEmpty() && count > 0 && player.getItemInHand(hand) == stack) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        // As in the game, only an item without a use duration starts its use cooldown on use.
        if (result.consumesAction() && stack.getUseDuration(player) <= 0) {
            var cooldown = stack.get(net.minecraft.core.component.DataComponents.USE_COOLDOWN);
            if (cooldown != null) player.getCooldowns().addCooldown(stack, cooldown.ticks());
        }
        return result;
    }

    /** Right click on a block: the block's use, then the item's use on the block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!player.isSecondaryUseActive() || stack.isEmpty()) {
            InteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r;
            if (r instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /** Breaks a block as the player: Fabric's break events around the block's hook and its going. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        var be = level.getBlockEntity(pos);
        if (!net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) {
            net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, be);
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean broken = level.destroyBlock(pos, !player.isCreative(), player);
        if (broken) net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        return broken;
    }

    /** The player's game mode, as its abilities show it. */
    public net.minecraft.world.level.GameType getGameModeForPlayer() {
        if (player.isSpectator()) return net.minecraft.world.level.GameType.SPECTATOR;
        return player.isCreative() ? net.minecraft.world.level.GameType.CREATIVE : net.minecraft.world.level.GameType.SURVIVAL;
    }
}
