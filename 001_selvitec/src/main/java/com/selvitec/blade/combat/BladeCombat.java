/*
 * Runs the knockback and pose-rotation setup, then passes every entity loaded on the server to
 * StunManager.onEntityLoad.
 */
package com.selvitec.blade.combat;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public final class BladeCombat {
    private BladeCombat() {
    }

    public static void init() {
        KnockBackHandler.init();
        PoseRot.init();
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> StunManager.onEntityLoad(entity));
    }
}
