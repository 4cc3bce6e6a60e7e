package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.player.Player;

/** Fired around each tick of a player, on both sides. */
public abstract class PlayerTickEvent extends Event {
    private final Player player;

    protected PlayerTickEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /** After the player's own tick has run. */
    public static class Post extends PlayerTickEvent {
        public Post(Player player) {
            super(player);
        }
    }
}
