package com.selvitec.blade.event;

import com.selvitec.blade.item.SelvitecBladeItem;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * One place that wires every blade-related game-event hook to its logic.
 */
public final class BladeEvents {

    /**
     * Holds only static hooks, so it is never constructed.
     */
    private BladeEvents() {
    }

    public static void init() {
        // Kill counter — counts kills made with the blade in the main hand.
        KillCounter.register();
        // Blade drops.
        BladeDrops.register();
        // Rank point flow — damage taken costs rank points, damage dealt earns them.
        RankPointHandler.register();
        // Left-click on an entity is cancelled when the blade handles it.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            ItemStack stack = player.getItemInHand(hand);
            // FAIL cancels the attack before vanilla handles it, and PASS lets the normal hit go
            // on. The hand is whichever one the callback reports.
            return SelvitecBladeItem.onLeftClickEntity(stack, player)
                    ? InteractionResult.FAIL
                    : InteractionResult.PASS;
        });
    }
}
