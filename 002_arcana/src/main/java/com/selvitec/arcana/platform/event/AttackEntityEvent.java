package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * A player is about to attack an entity. Cancelable: a veto stops the attack.
 */
public class AttackEntityEvent extends Event {
    private final Player player;
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        this.player = player;
        this.target = target;
    }

    /** The attacking player. */
    public Player getEntity() {
        return player;
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
