package com.selvitec.arcana.platform.event;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/**
 * A projectile impacts something.<br>
 * <br>
 * {@link #projectile} contains the projectile that is impacting.<br>
 * {@link #rayTraceResult} contains the hit result of this impact.<br>
 * <br>
 * This event is cancelable.
 **/
public class ProjectileImpactEvent extends Event {
    private Projectile projectile;
    private HitResult rayTraceResult;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    /**
     * Always cancelable. The hit result has no setter, so handlers cannot replace it.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }


    /**
     * Returns the same projectile as getProjectile, under the getEntity name the other events use.
     */
    public Projectile getEntity() {
        return projectile;
    }
}
