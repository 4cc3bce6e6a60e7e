package com.selvitec.creature.geomancy;

import com.selvitec.creature.CreatureEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A boulder raised to be thrown: once activated it rises and hangs in the air; shot (or struck
 * by its caster) it flies straight at its tier's speed and shatters on what it hits, hurting
 * every living thing there but its caster.
 */
public class BoulderProjectileEntity extends BoulderEntity {
    /** How long an activated boulder waits to be thrown before it crumbles. */
    static final int HOVER_TICKS = 100;
    /** How long a thrown boulder flies before it crumbles. */
    static final int FLIGHT_TICKS = 100;
    /** Ticks an activated boulder rises for. */
    static final int RISE_TICKS = 5;

    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(BoulderProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    private boolean launched;
    private int stateTicks;

    public BoulderProjectileEntity(EntityType<? extends BoulderProjectileEntity> type, Level level) {
        super(type, level);
    }

    public BoulderProjectileEntity(EntityType<? extends BoulderProjectileEntity> type, Level level, LivingEntity owner,
                                   BlockState block, BlockPos origin, Tier tier) {
        super(type, level, owner, block, origin, tier);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTIVE, false);
    }

    /** Starts the rise; the boulder then waits to be shot. */
    public void activate() {
        entityData.set(ACTIVE, true);
        stateTicks = 0;
    }

    public boolean isActive() {
        return entityData.get(ACTIVE);
    }

    /** Flight speed in blocks per tick: the bigger, the slower. */
    public float getSpeed() {
        return switch (getTier()) {
            case NONE, SMALL -> 1.5F;
            case MEDIUM -> 1.2F;
            case LARGE -> 1.0F;
            case HUGE -> 0.8F;
        };
    }

    /** Damage dealt by a hit. */
    public float getDamage() {
        return switch (getTier()) {
            case NONE, SMALL -> 4F;
            case MEDIUM -> 6F;
            case LARGE -> 9F;
            case HUGE -> 12F;
        };
    }

    /** Throws the boulder with this velocity. */
    public void shoot(Vec3 velocity) {
        launched = true;
        activate();
        setDeltaMovement(velocity);
        stateTicks = 0;
        if (level().isClientSide()) {
            CreatureEffects.get().boulderShot(this, velocity.normalize().scale(-1), sizeOf(getTier()));
        } else {
            level().broadcastEntityEvent(this, SHOT_EVENT);
        }
    }

    /** Entity event that shows the throw on clients. */
    static final byte SHOT_EVENT = 60;

    @Override
    public void handleEntityEvent(byte id) {
        if (id == SHOT_EVENT) {
            launched = true;
            stateTicks = 0;
            CreatureEffects.get().boulderShot(this, getDeltaMovement().normalize().scale(-1), sizeOf(getTier()));
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Its caster strikes a waiting boulder to throw it where it looks. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!launched && isActive() && source.getEntity() instanceof LivingEntity striker && striker == getCaster()) {
            shoot(striker.getLookAngle().scale(getSpeed()));
            return true;
        }
        return false;
    }

    @Override
    public boolean isPickable() {
        return !launched;
    }

    @Override
    public void tick() {
        super.tick();
        stateTicks++;
        if (launched) {
            fly();
        } else if (isActive()) {
            setDeltaMovement(0, stateTicks <= RISE_TICKS ? 0.2 : 0, 0);
            setPos(position().add(getDeltaMovement()));
            if (!level().isClientSide() && stateTicks > HOVER_TICKS) discard();
        }
    }

    private void fly() {
        Vec3 from = position().add(0, getBbHeight() / 2, 0);
        Vec3 motion = getDeltaMovement();
        setPos(position().add(motion));
        if (level().isClientSide()) return;
        boolean hit = false;
        Entity caster = getCaster();
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2),
                e -> e != caster && e.isAlive())) {
            victim.hurtServer((ServerLevel) level(), damageSources().mobProjectile(this, getCaster()), getDamage());
            hit = true;
        }
        Vec3 to = from.add(motion);
        if (level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                != HitResult.Type.MISS) {
            hit = true;
        }
        if (hit || stateTicks > FLIGHT_TICKS) discard();
    }
}
