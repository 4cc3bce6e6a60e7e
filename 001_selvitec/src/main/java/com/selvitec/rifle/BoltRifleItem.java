package com.selvitec.rifle;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** The bolt rifle: holding use draws it, and releasing it fires at the player's mark. Whether a
 * shot is actually fired is decided on the server by {@link RifleAim}. */
public class BoltRifleItem extends Item {

    /** Client-side check whether the player may start drawing the rifle. */
    public static Predicate<Player> mayStartCharge = player -> true;

    /** Called on the client with the number of ticks the rifle was drawn when it is released. */
    public static IntConsumer onClientRelease = ticks -> {};

    /** The key named in the tooltip hint. */
    public static Supplier<String> menuKey = () -> "H";

    public BoltRifleItem(Item.Properties properties) {
        super(properties);
    }

    /** Whether either hand holds a bolt rifle. */
    public static boolean holding(Player player) {
        // A null player holds nothing.
        return player != null
                && (player.getMainHandItem().getItem() instanceof BoltRifleItem
                    || player.getOffhandItem().getItem() instanceof BoltRifleItem);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand starts a draw. The off hand and spectators pass, so other handling
        // may go on.
        if (hand == InteractionHand.MAIN_HAND && !player.isSpectator()) {
            if (level.isClientSide()) {
                // A client-side refusal stops the draw before use starts, so the server never sees
                // it.
                if (!mayStartCharge.test(player)) return InteractionResult.FAIL;
            } else if (player instanceof ServerPlayer server) {
                // A new draw counts the charge of an existing mark from its start.
                RifleAim.restartCharge(server);
            }
            // Both sides start using the item, so each counts the draw's ticks.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Effectively unlimited; the draw ends when the player lets go.
        return RifleSkill.USE_DURATION;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        // timeLeft counts down from 72000. A release at 71970 gives a 30-tick draw.
        int used = getUseDuration(stack, user) - timeLeft;
        if (level.isClientSide()) {
            // The client only reports the release; the server decides the shot.
            onClientRelease.accept(used);
            // The client never reports a shot as fired.
            return false;
        }
        // The result is true only when the server actually fired.
        return user instanceof ServerPlayer player && RifleAim.release(player, used);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        // Both tooltip keys are the item's description id plus a suffix. The hint gets the menu
        // key as its argument.
        lines.accept(Component.translatable(getDescriptionId() + ".lore").withStyle(ChatFormatting.WHITE));
        lines.accept(Component.translatable(getDescriptionId() + ".hint", menuKey.get())
                .withStyle(ChatFormatting.GRAY));
    }
}
