package com.selvitec.client.blade;

import com.selvitec.blade.state.BladeState;

import net.minecraft.client.player.LocalPlayer;

/**
 * Decision for the pick-block gate: picking is cancelled while the player holds a blade in
 * the main hand.
 */
public final class BlockPickCanceller {
    private BlockPickCanceller() {
    }

    /**
     * @return true when a player is present and the main hand item is a blade.
     */
    public static boolean cancels(LocalPlayer player) {
        // The null check runs first, so without a player, picking is never cancelled.
        return null != player && BladeState.has(player.getMainHandItem());
    }
}
