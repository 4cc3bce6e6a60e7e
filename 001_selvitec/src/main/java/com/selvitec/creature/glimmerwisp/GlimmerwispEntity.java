/*
 * A small flying creature whose movement runs only on the server. It takes the spot of its first
 * live server tick as home, keeps picking random targets around it, and eases its velocity toward
 * the current target. Clients only show effects: a burst on the first death tick, a periodic glow,
 * and dust puffs while it moves fast enough. A one-slot array holds the glow position and is
 * refreshed every tick on both sides.
 */
package com.selvitec.creature.glimmerwisp;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A glimmerwisp: a harmless glowing mote that drifts about where it appeared, trailing dust when
 * it darts off, glowing softly, and bursting into light when it dies.
 */
public class GlimmerwispEntity extends AnimatedSelvitecCreature {
    /** How far it strays from where it appeared. */
    static final double RANGE = 6.0;
    /**
     * Blocks per tick; while hurt it moves four times as fast.
     */
    static final double DRIFT_SPEED = 0.06;
    /** Ticks between two glows. */
    static final int GLOW_INTERVAL = 70;

    private Vec3 home;
    private Vec3 driftTarget;
    /** Where its glow is pinned, followed each tick. */
    private final Vec3[] glowPoint = {Vec3.ZERO};

    public GlimmerwispEntity(EntityType<? extends GlimmerwispEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.FLYING_SPEED, 0.2);
    }

    @Override
    protected int deathDuration() {
        return 10;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        glowPoint[0] = position().add(0, 0.3, 0);
        if (level().isClientSide()) {
            // deathTime equals 1 for only one tick, so the burst plays once.
            if (deathTime == 1) {
                CreatureEffects.get().glimmerwispDeath(this);
            } else if (isAlive()) {
                // The glow fires on ticks 1, 71, 141 and so on. Puffs need a speed above 0.1
                // blocks per tick (0.01 squared) and come at most once every 20 ticks.
                if (tickCount % GLOW_INTERVAL == 1) CreatureEffects.get().glimmerwispGlow(this, glowPoint);
                if (getDeltaMovement().lengthSqr() > 0.01 && tickCount % 20 == 0) CreatureEffects.get().glimmerwispPuff(this);
            }
            return;
        }
        if (!isAlive()) return;
        // Home is set on the first live server tick. It is kept only in a field that is never
        // saved, so after a reload home becomes wherever the wisp is then.
        if (home == null) home = position();
        // A new target is picked when there is none, when the wisp is within 0.5 blocks of the
        // current one, or by a one-in-a-hundred chance each tick. The target lies up to 6 blocks
        // from home in x and z, and from 0.9 below to 2.1 above home in y.
        if (driftTarget == null || position().distanceToSqr(driftTarget) < 0.25 || random.nextInt(100) == 0) {
            driftTarget = home.add((random.nextDouble() - 0.5) * 2 * RANGE,
                    (random.nextDouble() - 0.3) * 3, (random.nextDouble() - 0.5) * 2 * RANGE);
        }
        // A hurt wisp darts away quickly.
        double speed = hurtTime > 0 ? DRIFT_SPEED * 4 : DRIFT_SPEED;
        Vec3 want = driftTarget.subtract(position()).normalize().scale(speed);
        // Velocity moves 10% of the way toward the wanted velocity each tick, so turns and speed
        // changes are gradual.
        setDeltaMovement(getDeltaMovement().lerp(want, 0.1));
        move(MoverType.SELF, getDeltaMovement());
        // Faces the direction of travel; subtracting 90 degrees turns atan2's angle, measured from
        // +x, into yaw, where 0 faces +z.
        setYRot((float) (Mth.atan2(getDeltaMovement().z, getDeltaMovement().x) * Mth.RAD_TO_DEG) - 90F);
        yBodyRot = getYRot();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.GLIMMERWISP_PUFF;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.GLIMMERWISP_POP;
    }
}
