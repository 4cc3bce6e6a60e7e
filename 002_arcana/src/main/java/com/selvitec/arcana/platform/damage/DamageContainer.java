/*
 * Tracks one hit's damage as it is reduced in steps. The original amount is fixed, and newDamage
 * starts equal to it. Each setReduction records its amount under its kind and subtracts that
 * amount from newDamage. captureInflictedDamage then snapshots the running value.
 */
package com.selvitec.arcana.platform.damage;

import java.util.EnumMap;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;

    public enum Reduction { INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION }

    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private float newDamage;
    private float inflictedDamage;
    private int postAttackInvulnerabilityTicks = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { this.newDamage = damage; }
    public float getReduction(Reduction kind) { return reductions.getOrDefault(kind, 0.0F); }
    /**
     * Subtraction is cumulative and clamped at zero, while the map keeps only the last amount per
     * kind, so setting one kind twice subtracts twice. For example, 10 damage with ARMOR 3 gives
     * 7, and then ABSORPTION 9 gives 0, with 9 still recorded.
     */
    public void setReduction(Reduction kind, float amount) {
        reductions.put(kind, amount);
        this.newDamage = Math.max(0.0F, this.newDamage - amount);
    }

    /**
     * inflictedDamage stays 0 until this is called, and later changes to newDamage do not reach
     * it.
     */
    public void captureInflictedDamage() { this.inflictedDamage = this.newDamage; }
    public float getInflictedDamage() { return inflictedDamage; }

    public int getPostAttackInvulnerabilityTicks() { return postAttackInvulnerabilityTicks; }
    public void setPostAttackInvulnerabilityTicks(int ticks) { this.postAttackInvulnerabilityTicks = ticks; }
}
