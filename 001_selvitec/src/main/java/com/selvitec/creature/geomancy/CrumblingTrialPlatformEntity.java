/*
 * A trial platform that starts crumbling as soon as a player is found standing on it, and is
 * removed a fixed number of server ticks later. The crumbling flag is synced data, while the
 * countdown lives only in a server-side field. Once the flag is set, nothing here clears it.
 */
package com.selvitec.creature.geomancy;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A trial platform that gives way: once a player stands on it, it crumbles and is gone
 * {@link #CRUMBLE_TICKS} later.
 */
public class CrumblingTrialPlatformEntity extends TrialPlatformEntity {
    static final int CRUMBLE_TICKS = 30;

    private static final EntityDataAccessor<Boolean> CRUMBLING = SynchedEntityData.defineId(CrumblingTrialPlatformEntity.class, EntityDataSerializers.BOOLEAN);

    private int crumbleTicks;

    public CrumblingTrialPlatformEntity(EntityType<? extends CrumblingTrialPlatformEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CRUMBLING, false);
    }

    public boolean isCrumbling() {
        return entityData.get(CRUMBLING);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (!isCrumbling()) {
            // Searches a thin slab from 0.05 below the top to 0.5 above it, so only players on the
            // top surface count, not players beside or under the platform.
            boolean stoodOn = !level().getEntitiesOfClass(Player.class,
                    getBoundingBox().setMinY(getBoundingBox().maxY - 0.05).setMaxY(getBoundingBox().maxY + 0.5)).isEmpty();
            if (stoodOn) entityData.set(CRUMBLING, true);
        } else if (++crumbleTicks >= CRUMBLE_TICKS) {
            discard();
        }
    }
}
