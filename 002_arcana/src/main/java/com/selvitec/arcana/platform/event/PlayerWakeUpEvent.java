/*
 * Carries a waking player and two flags fixed at construction; with no setters, listeners can read
 * wakeImmediately and updateLevel but not change them.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.player.Player;

/**
 * Carries a player waking up and how the wake-up is handled.
 **/
public class PlayerWakeUpEvent extends Event {
    private Player player;
    private boolean wakeImmediately;
    private boolean updateLevel;

    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        this.player = player;
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }

    /**
     * Returns the player under the getEntity name the other player events use.
     */
    public Player getEntity() {
        return player;
    }

    public boolean wakeImmediately() {
        return wakeImmediately;
    }

    public boolean updateLevel() {
        return updateLevel;
    }
}
