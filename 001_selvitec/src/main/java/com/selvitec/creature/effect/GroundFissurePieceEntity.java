/*
 * One stretch of a fissure's crack, with no state beyond its position, rotation and age.
 * getGrowTick exposes its tick count as the growth age, and the server removes the piece once that
 * count passes LIFETIME.
 */
package com.selvitec.creature.effect;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One stretch of a ground fissure's crack: it grows open over its first ticks and closes after
 * {@link #LIFETIME}.
 */
public class GroundFissurePieceEntity extends Entity {
    /**
     * A fissure lays a piece every 4 ticks, so with 80 ticks of life several pieces from one run
     * are open at once.
     */
    static final int LIFETIME = 80;

    public GroundFissurePieceEntity(EntityType<? extends GroundFissurePieceEntity> type, Level level) {
        super(type, level);
    }

    /** Ticks since the crack opened here. */
    public int getGrowTick() {
        return tickCount;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards; client copies just age.
        if (!level().isClientSide() && tickCount > LIFETIME) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
