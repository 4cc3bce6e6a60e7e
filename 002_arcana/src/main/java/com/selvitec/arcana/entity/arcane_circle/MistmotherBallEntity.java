/*
 * Runs a mist sphere that grows while it drifts along its velocity, then shoots spikes at nearby
 * living entities, damages them, pulls them in and shrinks away. The server drives the phases in
 * tick(). First the ball grows until dyingTicks passes its threshold. Then it scans once for
 * targets, extends, holds, strikes and retracts its spikes, and finally shrinks to zero and is
 * discarded. Sphere size, spike length and target ids live in synced entity data, so the client
 * branch of tick() reads the same ids to rebuild per-target yaw, pitch and length lists. A ball
 * with a caster survives only while that caster holds a Mistmother in the main hand.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.ModEntityDataSerializers;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MistmotherBallEntity extends ArcaneCircleEntity {

    private static final String TAG_SPHERE_SIZE = "selvitec_SPHERE_SIZE";
    private static final String TAG_DISTANCE = "selvitec_DISTANCE";
    private static final String TAG_SPIKE_LENGTH = "selvitec_SPIKE_LENGTH";
    private static final String TAG_TARGETS = "selvitec_TARGETS";

    private static final AABB ZERO_AABB = new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    public static final AABB bb = new AABB(-64.0, Double.NEGATIVE_INFINITY, -64.0, 64.0, Double.POSITIVE_INFINITY, 64.0);

    /**
     * SPHERE_SIZE is the scale that grows and shrinks, SPIKE_LENGTH runs from 0 up past 1 and
     * back, and TARGETS holds the entity ids picked on the server so clients can aim spikes at the
     * same entities.
     */
    private static final EntityDataAccessor<Float> SPHERE_SIZE = SynchedEntityData.defineId(MistmotherBallEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DISTANCE = SynchedEntityData.defineId(MistmotherBallEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPIKE_LENGTH = SynchedEntityData.defineId(MistmotherBallEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<List<Integer>> TARGETS = SynchedEntityData.defineId(MistmotherBallEntity.class, ModEntityDataSerializers.INT_LIST);

    /**
     * With nocaster false, a null caster makes the server discard the ball on its next tick; the
     * constructor sets nocaster instead when it is given no caster.
     */
    public LivingEntity caster;
    /**
     * Total spike damage, split evenly across the resolved targets at the strike.
     */
    public float damage;
    /**
     * Phase counter: with a caster, any value above 0 leaves the growth phase; without one, the
     * ball must spend 10 ticks above size 1.0 first. It keeps counting during the spike phase.
     */
    public int dyingTicks = 0;
    public float prev_spike_len, prev_sphere_size;
    ArrayList<LivingEntity> targets;
    public ArrayList<Float> yaws, pitchs, ds;

    public boolean nocaster = false;
    /**
     * Anchor for the range check of a casterless ball; this class never assigns it.
     */
    public Vec3 origPos;

    /**
     * Counts hold ticks once the spikes reach full length; the value 7 triggers the strike.
     */
    public int spikeTicks = 0;
    /**
     * Nonzero means shrinking: each tick with earlydeath above 0 takes 0.04 off the sphere size,
     * so a size of 1.3 vanishes after 33 ticks.
     */
    public int earlydeath = 0;
    /**
     * Spike extend and retract step per tick.
     */
    public float rate = 0.4f;

    public static final String entityName = "mistmother_ball_entity";
    /**
     * Growth cap for the sphere size.
     */
    public float maxsize = 1.3f;

    public MistmotherBallEntity(EntityType<?> entityType, Level world) {
        super(entityType, world);
    }

    public MistmotherBallEntity(Level world) {
        super(ModEntities.MISTMOTHER_BALL.get(), world);

    }

    /**
     * The second colour's alpha is fixed at 1.0. A null caster turns on nocaster, which moves the
     * range check to origPos and drops the held-item requirement.
     */
    public MistmotherBallEntity(Level world, LivingEntity c, float r, float g, float b, float a, float r2, float g2, float b2, float size, float damage) {
        this(world);
        setColor(r, g, b, a, r2, g2, b2, 1.0f);
        sizer(size);
        if (c == null) {
            nocaster = true;
        }
        else {
            this.caster = c;
        }
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SPHERE_SIZE, 0f);
        builder.define(DISTANCE, 0f);
        builder.define(SPIKE_LENGTH, 0f);
        builder.define(TARGETS, new ArrayList<Integer>());
    }

    @Override
    public void tick() {
        super.tick();
        // The previous position is taken before the move below.
        xo = getX();
        yo = getY();
        zo = getZ();

        Vec3 newpos = position().add(getDeltaMovement());
        // The probed block lies one extra velocity step, scaled by sphere size, beyond the next
        // position, so a bigger ball stops further from walls. For example, velocity 0.5 along x
        // at size 1.2 probes 1.1 blocks ahead. If that block is not air, the ball stays in place
        // this tick with its velocity unchanged.
        BlockPos pos = Utils.toBlockPos(newpos.add(getDeltaMovement().scale(getSphereSize())));
        if (level().getBlockState(pos).isAir()) {
            this.teleportTo(newpos.x, newpos.y, newpos.z);
        }

        if (!level().isClientSide()) {
            // A ball with a caster dies as soon as the caster is gone or stops holding a
            // Mistmother in the main hand.
            if ((!nocaster && (caster == null || !(caster.getMainHandItem().getItem() instanceof Mistmother)))) {
                discard();
                return;
            }
            // Growth phase; once dyingTicks passes the threshold, the else branch runs the spike
            // phase instead.
            if ((nocaster && dyingTicks < 10) || (!nocaster && dyingTicks <= 0)) {
                if (earlydeath > 0) {
                    setSphereSize(getSphereSize() - 0.04f);
                    if (getSphereSize() <= 0) {
                        discard();
                    }
                }
                else setSphereSize(Math.min(maxsize, getSphereSize() + 0.02f));

                // Past the range limit, velocity drops to 30% per tick; inside it, velocity grows
                // by 2% per tick. A casterless ball measures from origPos against the range minus
                // 1, and a cast ball measures from the caster against the full range.
                if (nocaster && origPos != null) {

                    if (position().distanceToSqr(origPos) > (MTConfig.MISTMOTHER_MAX_BALL_RANGE - 1) * (MTConfig.MISTMOTHER_MAX_BALL_RANGE - 1)) {
                        setDeltaMovement(getDeltaMovement().scale(0.3f));
                    }
                    else setDeltaMovement(getDeltaMovement().scale(1.02f));
                }
                else if (position().distanceToSqr(caster.position()) > MTConfig.MISTMOTHER_MAX_BALL_RANGE * MTConfig.MISTMOTHER_MAX_BALL_RANGE) {
                    setDeltaMovement(getDeltaMovement().scale(0.3f));
                }
                else setDeltaMovement(getDeltaMovement().scale(1.02f));
                if (nocaster) {
                    if (getSphereSize() > 1.0f && earlydeath <= 0) {
                        dyingTicks++;
                    }
                }
                else {
                    // The caster has stopped using the Mistmother but still holds it. A ball
                    // already above size 1.0 moves on to the spike phase, and a smaller one starts
                    // shrinking away without spiking.
                    if ((caster.getMainHandItem().getItem() instanceof Mistmother && !(caster.getUseItem().getItem() instanceof Mistmother))) {
                        if (getSphereSize() > 1.0f && earlydeath <= 0) {
                            dyingTicks++;
                        }
                        else {
                            earlydeath++;
                        }
                    }
                }
            }
            else {
                // A casterless ball is slowed to 30% on each spike-phase tick.
                if (nocaster) setDeltaMovement(getDeltaMovement().scale(0.3f));
                // Targets are gathered once, on the first spike-phase tick. They are every living
                // entity in a cube of half-width MISTMOTHER_SPIKE_RANGE around the ball, except
                // the caster if there is one, stored as ids in synced data.
                if (targets == null) {
                    int radius = MTConfig.MISTMOTHER_SPIKE_RANGE;
                    AABB aabb = new AABB(getX() - radius, getY() - radius, getZ() - radius, getX() + radius, getY() + radius, getZ() + radius);
                    List<LivingEntity> ts = level().getEntitiesOfClass(LivingEntity.class, aabb, a -> nocaster || !a.equals(caster));
                    targets = new ArrayList<>();
                    targets.addAll(ts);
                    setDataTargets(setTargets(targets));
                }
                else {
                    // Spikes extend by rate per tick until length ≥ 1 (three ticks at 0.4), then
                    // hold while spikeTicks counts up to 7. After that they retract by rate, clamped at 0.
                    if (spikeTicks <= 6) {
                        if (getSpikeLength() >= 1f) {
                            spikeTicks++;
                        }
                        else {
                            setSpikeLength(getSpikeLength() + rate);
                        }
                    }
                    else {
                        // Once the spikes are fully retracted, earlydeath starts the shrink that
                        // ends in discard.
                        setSpikeLength(Math.max(0, getSpikeLength() - rate));
                        if (getSpikeLength() == 0f)
                            earlydeath++;

                        if (earlydeath > 0) {
                            setSphereSize(getSphereSize() - 0.04f);
                            if (getSphereSize() <= 0)
                                discard();
                        }
                        // spikeTicks equals 7 on exactly one tick, so damage lands once.
                        if (spikeTicks == 7) {

                            // Each target's share is damage divided by the number of resolved
                            // targets, immune ones included; for example, 12 damage over 3 targets
                            // gives 4 each. An empty list skips the loop, so nothing is divided.
                            // An immune target gets neither damage nor pull.
                            ArrayList<LivingEntity> spikeTargets = getTargets(getDataTargets());
                            for (LivingEntity s : spikeTargets) {
                                if (nocaster || !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), caster.getUUID(), s)) {
                                    if (nocaster) EffectUtil.magicAttack(s, damage / spikeTargets.size(), null);
                                    else EffectUtil.magicAttack(s, damage / spikeTargets.size(), caster);
                                    // d points from the ball to the target's eyes and boop pushes
                                    // against it, so targets are pulled toward the ball at
                                    // distance / 4, e.g. 2 per tick from 8 blocks away.
                                    Vec3 d = s.getEyePosition(1f).subtract(this.position());
                                    boop(s, (float) d.length() / 4f, d.x, d.y, d.z);
                                }
                            }
                        }
                        spikeTicks++;
                    }
                }
                dyingTicks++;
            }
        }
        else { // client
            // The client rebuilds the three parallel spike lists from the synced ids every tick;
            // getTargets drops targets that are not loaded on this client.
            ArrayList<LivingEntity> spikeTargets = getTargets(getDataTargets());
            yaws = new ArrayList<>();
            pitchs = new ArrayList<>();
            ds = new ArrayList<>();
            for (LivingEntity e : spikeTargets) {
                addYawPitchDist(e);
            }
        }
        // These are the values at the end of this tick, kept for comparison with the next tick's.
        prev_spike_len = getSpikeLength();
        prev_sphere_size = getSphereSize();
    }

    /**
     * Appends one entry to each of yaws, pitchs and ds, so the three lists stay index-aligned; the
     * lists must already exist, and a null entity adds nothing. Yaw is atan2(x, z) of the
     * ball-to-eye direction in degrees. Pitch is asin(-y) plus 90, so a target straight above
     * gives 0 and one level with the ball gives 90. The distance gets 1.5 added.
     */
    public void addYawPitchDist(LivingEntity e) {
        if (e != null) {
            Vec3 v = e.getEyePosition(1f).subtract(position());
            float d = (float) v.length() + 1.5f;
            v = v.normalize();
            float pitch = (float) Math.asin(-v.y);
            float yaw = (float) Math.atan2(v.x, v.z);

            yaws.add(EffectUtil.toDegrees(yaw));
            pitchs.add(EffectUtil.toDegrees(pitch) + 90f);
            ds.add(d);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    public void sizer(float s) {
        setSphereSize(s);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setSphereSize(input.getFloatOr(TAG_SPHERE_SIZE, 0f));
        setSpikeLength(input.getFloatOr(TAG_SPIKE_LENGTH, 0f));
        setDistance(input.getFloatOr(TAG_DISTANCE, 0f));
        setDataTargets(input.read(TAG_TARGETS, Codec.list(Codec.INT)).orElse(new ArrayList<Integer>()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat(TAG_SPHERE_SIZE, getSphereSize());
        output.putFloat(TAG_SPIKE_LENGTH, getSpikeLength());
        output.putFloat(TAG_DISTANCE, getDistance());
        output.store(TAG_TARGETS, Codec.list(Codec.INT), getDataTargets());

    }

    public float getSphereSize() {
        return (float) entityData.get(SPHERE_SIZE);
    }

    public void setSphereSize(float s) {
        entityData.set(SPHERE_SIZE, s);
    }

    public float getSpikeLength() {
        return (float) entityData.get(SPIKE_LENGTH);
    }

    public void setSpikeLength(float s) {
        entityData.set(SPIKE_LENGTH, s);
    }

    /**
     * Resolves ids in this level and drops any that no longer name a loaded living entity; null
     * gives an empty list.
     */
    public ArrayList<LivingEntity> getTargets(List<Integer> ids) {
        ArrayList<LivingEntity> lst = new ArrayList<>();
        if (ids != null) {

            for (int id : ids) {
                if (level().getEntity(id) instanceof LivingEntity e) {
                    lst.add(e);
                }
            }
        }
        return lst;
    }

    /**
     * Maps entities to ids in the same order, in a new mutable list; null gives an empty list.
     */
    public ArrayList<Integer> setTargets(ArrayList<LivingEntity> targets) {
        return targets != null ? new ArrayList<>(targets.stream().map(Entity::getId).toList()) : new ArrayList<>();
    }

    public List<Integer> getDataTargets() {
        return entityData.get(TARGETS);
    }

    public void setDataTargets(List<Integer> ids) {
        entityData.set(TARGETS, ids);
    }

    public float getDistance() {
        return (float) entityData.get(DISTANCE);
    }

    public void setDistance(float d) {
        entityData.set(DISTANCE, d);
    }

    /**
     * Replaces the entity's velocity with a push of length strength opposite to (x, y, z), toward
     * the point that vector was measured from.
     */
    public static void boop(Entity entity, float strength, double x, double y, double z) {
        entity.needsSync = true;
        float f = Mth.sqrt((float) (x * x + z * z + y * y));
        double motionX = 0;
        double motionY = 0;
        double motionZ = 0;
        motionX -= x / (double) f * (double) strength;
        motionZ -= z / (double) f * (double) strength;
        motionY -= y / (double) f * (double) strength;
        entity.needsSync = true;
        // On the ground, the vertical part is halved, raised by 0.3 and capped at 0.6, so a
        // grounded target is lifted as it is pulled.
        if (entity.onGround()) {
            motionY /= 2.0D;
            motionY += 0.3D;
            if (motionY > 0.6D) {
                motionY = 0.6D;
            }
        }
        entity.setDeltaMovement(new Vec3(motionX, motionY, motionZ));
    }
}
