/*
 * Extends the vanilla projectile so that its owner is mirrored as an entity id in synced entity
 * data. setOwner writes the id, or -1 for no owner, before storing the owner. getOwner resolves
 * that id against the current level on every call. As a result, the client, which receives only
 * the synced id, ends up with the same owner as the server.
 */
package com.selvitec.blade.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Provides owner-id sync so the client can resolve a projectile's owner across
 * the network.
 */
public abstract class BladeProjectile extends Projectile {
    private static final EntityDataAccessor<Integer> OWNERID =
            SynchedEntityData.defineId(BladeProjectile.class, EntityDataSerializers.INT);

    protected BladeProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of -1 means no owner, because getOwner treats any negative id as unowned.
        builder.define(OWNERID, -1);
    }

    @Override
    public Entity getOwner() {
        int id = this.getEntityData().get(OWNERID);
        if(0 <= id) {
            // If the id is not loaded in this level, getEntity returns null and the stored owner
            // is replaced with null.
            Entity resolved = this.level().getEntity(id);
            if(super.getOwner() != resolved) {
                this.setOwner(resolved);
            }
        } else {
            this.setOwner((Entity) null);
        }
        return super.getOwner();
    }

    @Override
    public void setOwner(Entity owner) {
        if(owner != null) {
            this.getEntityData().set(OWNERID, owner.getId());
        } else {
            this.getEntityData().set(OWNERID, -1);
        }
        super.setOwner(owner);
    }
}
