package com.selvitec.client.blade;

/**
 * Client-side setup for the blade features: network receivers, move input, rank HUD, tooltips
 * and the advancements recipe view.
 */
public final class BladeClient {
    private BladeClient() {
    }

    /**
     * Intended to run once. Every call adds the tooltip, disconnect and receiver registrations
     * again.
     */
    public static void init() {
        BladeClientNetwork.init();
        MoveInputHandler.register();
        RankHud.register();
        BladeComponentTooltips.register();
        BladeMaterialTooltips.register();
        AdvancementsRecipeView.register();
    }
}
