/*
 * Describes a player's attack on a target and whether it sweeps. vanillaSweep stays fixed, while
 * listeners may change sweeping or cancel the whole event.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class SweepAttackEvent extends Event {
    private Player player;
    private Entity target;
    private boolean vanillaSweep;
    private boolean sweeping;

    public SweepAttackEvent(Player player, Entity target, boolean vanillaSweep, boolean sweeping) {
        this.player = player;
        this.target = target;
        this.vanillaSweep = vanillaSweep;
        this.sweeping = sweeping;
    }

    @Override
    public boolean isCancelable() { return true; }

    /**
     * Returns the attacking player, even though the method is named getEntity.
     */
    public Player getEntity() { return player; }
    public Entity getTarget() { return target; }
    public boolean isVanillaSweep() { return vanillaSweep; }
    public boolean isSweeping() { return sweeping; }
    /**
     * The only mutable field. The caller reads isSweeping after dispatch to learn the final
     * decision.
     */
    public void setSweeping(boolean value) { sweeping = value; }
}
