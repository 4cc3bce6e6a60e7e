/*
 * Carries a player and their client movement input, both fixed at construction with no setters;
 * the player is read through getEntity.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Player;

public class MovementInputUpdateEvent extends Event {
    private Player player;
    private ClientInput input;

    public MovementInputUpdateEvent(Player player, ClientInput input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() {
        return player;
    }

    public ClientInput getInput() {
        return input;
    }
}
