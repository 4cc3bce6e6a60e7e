/*
 * Carries a player's attack on a target through the bus so listeners can read or change the
 * critical decision, the damage multiplier and the sweep flag. CommonHooks.fireCriticalHit builds
 * it with criticalHit equal to the vanilla result, posts it, and hands the same, possibly mutated,
 * event back for the caller to read.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Fired the instant before a critical hit is resolved, allowing listeners to veto it, force one,
 * change its damage multiplier, or disable the accompanying sweep.
 */
public class CriticalHitEvent extends Event
{
    private Player player;
    private Entity target;
    private float damageMultiplier;
    /**
     * Starts equal to vanillaCritical when built by CommonHooks; setCriticalHit can force or veto
     * the crit while vanillaCritical keeps the original decision.
     */
    private boolean criticalHit;
    private boolean vanillaCritical;
    /**
     * False until disableSweep is called; no method here sets it back to false.
     */
    private boolean sweepDisabled;

    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean criticalHit, boolean vanillaCritical)
    {
        this.player = player;
        this.target = target;
        this.damageMultiplier = damageMultiplier;
        this.criticalHit = criticalHit;
        this.vanillaCritical = vanillaCritical;
    }

    public Player getEntity()
    {
        return player;
    }

    public Entity getTarget()
    {
        return target;
    }

    public float getDamageMultiplier()
    {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float damageMultiplier)
    {
        this.damageMultiplier = damageMultiplier;
    }

    public boolean isCriticalHit()
    {
        return criticalHit;
    }

    public void setCriticalHit(boolean criticalHit)
    {
        this.criticalHit = criticalHit;
    }

    public boolean isVanillaCritical()
    {
        return vanillaCritical;
    }

    public void disableSweep()
    {
        this.sweepDisabled = true;
    }

    public boolean isSweepDisabled()
    {
        return sweepDisabled;
    }
}
