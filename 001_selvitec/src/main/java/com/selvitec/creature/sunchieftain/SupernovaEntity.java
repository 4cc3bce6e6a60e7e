package com.selvitec.creature.sunchieftain;

import com.selvitec.creature.effect.CameraShakeEntity;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleRotation;
import com.selvitec.creature.particle.ShapedParticleData;
import com.selvitec.creature.particle.SunParticles;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Expanding burst entity. Lives for {@link #DURATION} ticks, during which
 * its reach grows from zero to {@link #MAX_REACH}. Each tick it damages the
 * entities inside its growing bounding box: living targets take
 * {@link #BLOW BLOW} from the caster plus {@link #FIRE FIRE} fire damage,
 * and are knocked back and set alight; anything else takes {@link #BLOW}.
 */
public class SupernovaEntity extends Entity {

    public static final int DURATION = 40;

    /** Shared centre for the orbiting motes, updated each client tick. */
    private final Vec3[] orbitCentre = new Vec3[1];
    /**
     * Built lazily, on the client only. Both motes' Orbit components read the one-element
     * orbitCentre array, so updating it moves them together.
     */
    private ShapedParticleData[] motes;

    /** Reach at end-of-life in blocks. */
    public static final float MAX_REACH = 5f;

    /** Impact damage dealt per hit on each tick. */
    public static final float BLOW = 4f;

    /** Fire damage dealt per hit on each tick. */
    public static final float FIRE = 4f;

    /** Type test matching every entity, used for the AABB query. */
    private static final EntityTypeTest<Entity, Entity> ANY =
            EntityTypeTest.forClass(Entity.class);

    /**
     * Null when built through the two-argument constructor, including after a reload since nothing
     * is saved. Such a burst deals no damage and only runs out its lifetime.
     */
    private LivingEntity caster;

    /** Reused hit buffer + filter so the per-tick AoE query is allocation-free. */
    private final List<Entity> hits = new ArrayList<>();
    private final Predicate<Entity> hitFilter = this::canBeHit;

    public SupernovaEntity(EntityType<? extends SupernovaEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public SupernovaEntity(EntityType<? extends SupernovaEntity> type,
                           Level level, LivingEntity caster,
                           double x, double y, double z) {
        this(type, level);
        this.caster = caster;
        this.setPos(x, y, z);
    }

    /** Reach at the given age in ticks. Eases outward. */
    public static float reachAt(int age) {
        // Square-root easing: age 10 gives sqrt(0.25) * 5 = 2.5 blocks, age 40 gives 5, and age 0
        // gives 0.
        float t = (float) age / DURATION;
        return (float) Math.pow(t, 0.5) * MAX_REACH;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * 1024 is 32 squared, so the burst renders within 32 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double dist) { return dist < 1024; }
    @Override public boolean shouldRender(double x, double y, double z) { return true; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            orbitMotes();
        }
        if (!level().isClientSide()) {
            if (caster != null && (caster.isRemoved() || !caster.isAlive())) {
                discard();
                return;
            }
            // Opening camera shake and sound.
            if (tickCount == 1) {
                CameraShakeEntity.cameraShake(
                        level(), position(), 30f, 0.05f, 10, 30);
                playSound(SelvitecSounds.EFFECT_SUPERNOVA_END, 3f, 1f);
            }
            if (caster != null) {
                burn(reachAt(tickCount));
            }
        }
        // Runs on both sides; the burst is removed at tick 41.
        if (tickCount > DURATION) {
            discard();
        }
    }

    private void burn(float reach) {
        Vec3 centre = this.position();
        hits.clear();
        // The hit area is a cube, not a sphere: at full reach its corners lie about 8.7 blocks
        // from the centre.
        level().getEntities(ANY,
                new AABB(centre.x - reach, centre.y - reach, centre.z - reach,
                         centre.x + reach, centre.y + reach, centre.z + reach),
                hitFilter, hits);
        ServerLevel sl = (ServerLevel) level();
        for (Entity e : hits) {
            if (e instanceof LivingEntity living) {
                // Skip whatever the caster isn't allowed to attack.
                if (!caster.canAttack(living)) continue;

                // Cleared before each hit so neither is absorbed by the previous one's cooldown,
                // letting both land every tick.
                living.invulnerableTime = 0;
                living.hurtServer(sl, damageSources().mobProjectile(this, caster), BLOW);
                living.invulnerableTime = 0;
                // Knockback and burning follow only when the fire hit is accepted.
                if (living.hurtServer(sl, damageSources().onFire(), FIRE)) {
                    Vec3 push = living.position().subtract(this.position()).normalize();
                    // Negated because knockback pushes opposite to the given direction, which
                    // moves the target away from the centre.
                    living.knockback(0.4, -push.x, -push.z);
                    // 100 ticks is 5 seconds.
                    living.setRemainingFireTicks(100);
                }
            } else {
                // Non-living targets skip the canAttack check and take only the impact hit.
                e.hurtServer(sl,
                        damageSources().mobProjectile(this, caster),
                        BLOW);
            }
        }
        // Emptied again so the buffer holds no entity references between ticks.
        hits.clear();
    }

    private boolean canBeHit(Entity e) {
        // The caster is never hit, and dropped items are never destroyed.
        if (e == caster) return false;
        if (e instanceof ItemEntity) return false;
        // Bursts from a Sun Chieftain spare whatever SunstrikeEntity marks as Helion-immune.
        if (caster instanceof SunChieftainEntity
                && SunstrikeEntity.immuneToHelion(e)) return false;
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Client-side: two sun-coloured motes half a turn apart orbit the burst
     * until it expires.
     */
    private void orbitMotes() {
        // No new motes from tick 40 on.
        if (tickCount >= DURATION) return;
        orbitCentre[0] = this.position();
        if (motes == null) {
            motes = new ShapedParticleData[] {
                    this.mote(0f), this.mote((float) Math.PI) };
        }
        for (ShapedParticleData m : motes) {
            CreatureParticleSpawner.spawn(
                    level(), m, this.getX(), this.getY() + 0.5, this.getZ(), 0, 0, 0);
        }
    }

    private ShapedParticleData mote(float phase) {
        return new ShapedParticleData(
                SunParticles.SUN_ORB,
                new ParticleRotation.FaceCamera(0f),
                0.3, 1.0, 0.8, 0.4, 1.0, 0.0, 12.0,
                true, false,
                new ParticleComponent[]{
                        new ParticleComponent.Orbit(
                                orbitCentre,
                                ParticleComponent.constant(phase),
                                ParticleComponent.constant(2.5f),
                                ParticleComponent.constant(0f),
                                ParticleComponent.constant(1f),
                                ParticleComponent.constant(0f),
                                true)
                });
    }
}
