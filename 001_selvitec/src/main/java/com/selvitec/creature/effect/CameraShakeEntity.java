/*
 * A marker spawned on the server that cannot be hurt and holds radius, magnitude, duration and
 * fade as synced entity data, so each client tracking it has the values for shaking nearby views.
 * cameraShake fills all four values before adding the entity to the level. The entity then removes
 * itself on the server once its duration plus fade has passed. Save and load write and read
 * nothing, so after a reload the values fall back to the defaults from defineSynchedData.
 */
package com.selvitec.creature.effect;

import com.selvitec.creature.SelvitecCreatures;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * An invisible marker that shakes the view of players near it: full strength for its duration,
 * then fading out, and weaker with distance up to its radius.
 */
public class CameraShakeEntity extends Entity {
    /**
     * The values are synced data rather than plain fields, so client copies receive what the
     * server set.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(CameraShakeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAGNITUDE = SynchedEntityData.defineId(CameraShakeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(CameraShakeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FADE = SynchedEntityData.defineId(CameraShakeEntity.class, EntityDataSerializers.INT);

    public CameraShakeEntity(EntityType<? extends CameraShakeEntity> type, Level level) {
        super(type, level);
    }

    /** Starts a shake at {@code pos}; only the server spawns it. */
    public static void cameraShake(Level level, Vec3 pos, float radius, float magnitude, int duration, int fade) {
        // On the client it returns without spawning, so a call from shared code yields one shake,
        // not two.
        if (level.isClientSide()) return;
        CameraShakeEntity shake = new CameraShakeEntity(SelvitecCreatures.CAMERA_SHAKE, level);
        shake.setPos(pos.x, pos.y, pos.z);
        // The values are set before the entity joins the level, so it is added already holding
        // them.
        shake.entityData.set(RADIUS, radius);
        shake.entityData.set(MAGNITUDE, magnitude);
        shake.entityData.set(DURATION, duration);
        shake.entityData.set(FADE, fade);
        level.addFreshEntity(shake);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The defaults are radius 10, magnitude 0.1, 20 ticks of duration and 10 of fade; they
        // apply to any shake made without cameraShake.
        builder.define(RADIUS, 10F);
        builder.define(MAGNITUDE, 0.1F);
        builder.define(DURATION, 20);
        builder.define(FADE, 10);
    }

    @Override
    public void tick() {
        super.tick();
        // Removal waits for duration plus fade. With the defaults, the marker is discarded once
        // tickCount passes 20 + 10 = 30.
        if (!level().isClientSide() && tickCount > entityData.get(DURATION) + entityData.get(FADE)) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false makes every damage source miss the marker.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
