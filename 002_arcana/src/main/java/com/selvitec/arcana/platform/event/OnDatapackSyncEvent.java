package com.selvitec.arcana.platform.event;

import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the player that datapacks are synced to.
 */
public class OnDatapackSyncEvent extends Event {
    private ServerPlayer player;

    public OnDatapackSyncEvent(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Returns the single player this sync targets, as given at construction.
     */
    public ServerPlayer getPlayer() {
        return player;
    }
}
