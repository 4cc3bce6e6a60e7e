/*
 * An invisible emitter of a freezing breath. On the client it plays a sound on its first tick and
 * sprays four snowflake particles each tick along its facing. On the server it follows its caster
 * every tick, resting half a block below the caster's eyes and turned to the caster's head yaw and
 * pitch, then chills and periodically damages living things inside a cone of RANGE blocks. It
 * needs a caster, given through the player constructor or setCaster, before its first server tick,
 * or it removes itself at once. RimefangEntity creates one at the start of its breath animation
 * and discards it at the end.
 */
package com.selvitec.creature.rimefang;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.particle.SnowflakeParticleData;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A breath of freezing air blown from its caster's mouth: every living thing in the cone ahead
 * gathers cold until it freezes, and takes a little frost damage. It goes where its caster looks
 * and ends when its caster stops breathing (the caster discards it).
 */
public class IceBreathEntity extends Entity {
    static final double RANGE = 10;
    /** Cosine of the cone's half-angle: about 25°. */
    static final double CONE = 0.9;
    /**
     * At 0.04 a tick, a victim kept in the cone for 25 ticks gathers 1.0 of freeze progress.
     */
    static final float COLD_PER_TICK = 0.04F;
    static final float DAMAGE = 1F;
    /** A breath left without its caster lasts no longer than this. */
    static final int MAX_LIFETIME = 200;

    private LivingEntity caster;

    public IceBreathEntity(EntityType<? extends IceBreathEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public IceBreathEntity(EntityType<? extends IceBreathEntity> type, Level level, Player caster) {
        this(type, level);
        this.caster = caster;
    }

    public void setCaster(LivingEntity caster) {
        this.caster = caster;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Checking tickCount == 1 plays the sound only once, on the first client tick.
            if (tickCount == 1) CreatureEffects.get().iceBreathSound(this);
            Vec3 dir = Vec3.directionFromRotation(getXRot(), getYRot());
            for (int i = 0; i < 4; i++) {
                // Each flake moves at 0.6 to 1.0 times the facing direction, plus Gaussian jitter
                // with a deviation of 0.08 on each axis.
                Vec3 v = dir.scale(0.6 + random.nextDouble() * 0.4).add(random.nextGaussian() * 0.08,
                        random.nextGaussian() * 0.08, random.nextGaussian() * 0.08);
                level().addParticle(new SnowflakeParticleData(20 + random.nextInt(10), true),
                        getX(), getY(), getZ(), v.x, v.y, v.z);
            }
            // The client returns here, so cold and damage are applied on the server only.
            return;
        }
        // The breath also ends when the caster dies or is missing, and after MAX_LIFETIME ticks
        // even if nobody discards it.
        if (caster == null || !caster.isAlive() || tickCount > MAX_LIFETIME) {
            discard();
            return;
        }
        // It re-snaps to the caster every tick, so the breath turns with the caster's head rather
        // than keeping the aim it had when it spawned.
        snapTo(caster.getX(), caster.getEyeY() - 0.5, caster.getZ(), caster.getYHeadRot(), caster.getXRot());
        Vec3 dir = Vec3.directionFromRotation(getXRot(), getYRot());
        ServerLevel level = (ServerLevel) level();
        // The box inflated by RANGE is only a coarse filter; the distance and angle tests below
        // decide who is inside the cone.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(RANGE),
                e -> e != caster && e.isAlive())) {
            Vec3 to = victim.getBoundingBox().getCenter().subtract(position());
            // Victims are measured to the centre of their bounding box. Example: a centre 5 ahead
            // and 3 to the side has a normalised dot of 5/√34 ≈ 0.857, which is below 0.9, so that
            // victim is skipped.
            if (to.length() > RANGE || to.normalize().dot(dir) < CONE) continue;
            Freezing.addFreezeProgress(victim, COLD_PER_TICK);
            // Cold builds every tick, but damage lands only on ticks divisible by 5, one point at
            // a time.
            if (tickCount % 5 == 0) victim.hurtServer(level, damageSources().freeze(), DAMAGE);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Refusing all damage keeps the breath from being hit away or removed by attacks.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
