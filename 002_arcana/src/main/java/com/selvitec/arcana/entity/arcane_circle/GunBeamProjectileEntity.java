/*
 * A homing beam projectile built on ArcaneCircleEntity, whose fired flag, radius, length and
 * target entity id live in synced entity data and are also written to save data. Each tick, both
 * sides move the entity by its delta movement. The client drives visuals from that synced state,
 * spawning lightning and smoke rings. The server counts down the hit cooldown, discards the beam
 * when its lifetimes run out or when seppuku finds it no longer backed by its caster or gun,
 * steers it toward a live target, grows its length and raycasts for hits. onHit turns a hit into
 * magic damage, sends spark packets, and ends the beam on block hits.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.google.common.primitives.Floats;
import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SparkExplosionPacket;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class GunBeamProjectileEntity extends ArcaneCircleEntity{
    public static final String entityName = "beam_projectile_entity";
    private final static String TAG_FIRED = "selvitec_FIRED";
    private final static String TAG_TARGET = "selvitec_TARGET";
    private final static String TAG_RADIUS = "selvitec_RADIUS";
    private final static String TAG_LENGTH = "selvitec_LENGTH";
    /**
     * Holds an entity network id looked up with level().getEntity; values of 0 or below mean no
     * target, and onHit writes -1 after striking a living entity.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(GunBeamProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> FIRED = SynchedEntityData.defineId(GunBeamProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(GunBeamProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.defineId(GunBeamProjectileEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Counted on both sides once FIRED is set, and not saved, so it restarts from 0 after a
     * reload.
     */
    public int ticksSinceFired = 0;
    /**
     * -1 is a sentinel replaced by the game time on the first tick. It is not saved, so a reloaded
     * beam gets a fresh 800-tick lifetime.
     */
    public long timeCreated = -1;
    /**
     * Decremented before checkHit each server tick, and a hit needs it below 0. Starting at 5 it
     * reads 4,3,2,1,0,-1, so the first hit lands on the sixth server tick. After a hit it is reset
     * to 1, so further hits come every second tick.
     */
    public int hitCD = 5;//cooldown between hits

    /**
     * Set once a living entity is struck, which stops the homing in tick.
     */
    boolean hit = false;
    /**
     * Selects which survival rule seppuku applies: the caster's held Matchlock, or the owner gun's
     * registration.
     */
    public boolean autonomous = false;
    public GunEntity owner = null;

    public GunBeamProjectileEntity(EntityType type, Level world) {
        super(type, world);
    }

    public GunBeamProjectileEntity(Level world) {
        super(ModEntities.GUN_BEAM_PROJECTILE.get(), world);
    }

    /**
     * target is an entity id, not an index; colours go from the initial RGBA to the final RGBA.
     */
    public GunBeamProjectileEntity(Level world, UUID caster, float r_0, float g_0, float b_0, float a_0, float r_f, float g_f, float b_f, float a_f, float radius, float length, int target) {
        this(world);
        this.setCasterUUID(caster);
        this.setColor(r_0, g_0, b_0, a_0, r_f, g_f, b_f, a_f);
        this.setRadius(radius);
        this.setLength(length);
        this.setTarget(target);
    }

    /**
     * These defaults match the fallbacks in readAdditionalSaveData, so a new entity and a loaded
     * one with missing keys start alike.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FIRED, false);
        builder.define(RADIUS, 1.0f);
        builder.define(LENGTH, 1.0f);
        builder.define(TARGET, 0);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setFired(input.getBooleanOr(TAG_FIRED, false));
        this.setLength(input.getFloatOr(TAG_LENGTH, 1.0f));
        this.setRadius(input.getFloatOr(TAG_RADIUS, 1.0f));
        this.setTarget(input.getIntOr(TAG_TARGET, 0));
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean(TAG_FIRED, this.getFired());
        output.putFloat(TAG_LENGTH, this.getLength());
        output.putFloat(TAG_RADIUS, this.getRadius());
        output.putInt(TAG_TARGET, this.getTarget());
    }


    @Override
    public void setDeltaMovement(Vec3 pDeltaMovement) {
        super.setDeltaMovement(pDeltaMovement);
    }

    @Override
    public void tick() {
        super.tick();

        boolean client = level().isClientSide();
        long time = level().getGameTime();
        boolean fired = getFired();
        // The id resolves only for entities loaded in this level, so an unloaded or dead target
        // counts as no target.
        Entity target = getTarget() > 0 ? level().getEntity(getTarget()) : null;
        boolean hasTarget = target != null && target.isAlive();

        if (this.timeCreated == -1) {
            this.timeCreated = time;//set creation time
        }

        if (fired) {
            ticksSinceFired++;//count ticks since firing
        }

        if (client) {
            this.setRotationSpeed((float) this.getDeltaMovement().length());
            SelvitecArcanaMod.proxy.spawnGunBeamLightning(this);
            // Relies on FIRED reaching the client through entity data, so ticksSinceFired advances
            // there too; rings appear on the first two ticks after firing.
            if (ticksSinceFired == 1 || ticksSinceFired == 2) {
                SelvitecArcanaMod.proxy.spawnSmokeRings(this);//spawn smoke rings when it just fired
            }
        } else {
            hitCD--;
            if (ticksSinceFired > 400 || time - this.timeCreated > 800) {
                this.discard();//fired for over 400 ticks or alive for over 800 ticks
            }
        }
        if (!client) {
            seppuku(fired, hasTarget);
            // Homing runs only while fired, tracking a live target and not yet having hit a living
            // entity.
            if (hasTarget && fired && !hit) {
                this.aimAt(target.getEyePosition());
                // Points from the beam to the target's eye, with length 5.
                Vec3 adjustVector = this.position().subtract(target.getEyePosition()).normalize().scale(-5D);
                Vec3 currentDelta = this.getDeltaMovement();
                // The velocity is replaced only if no axis of the current motion points away from
                // the target. For example, current (3,0,-1) against (4,0,3) gives a z product of
                // -3, so the old motion is kept. When it passes, the speed becomes 5 blocks per
                // tick.
                if ((adjustVector.x * currentDelta.x >= 0) && (adjustVector.y * currentDelta.y >= 0) && (adjustVector.z * currentDelta.z >= 0)) {
                    this.setDeltaMovement(this.position().subtract(target.getEyePosition()).normalize().scale(-5D));
                }
            }
            // Grows by speed/5 each tick, capped at 1, so a speed of 5 fills it in one tick and
            // 0.5 adds 0.1. A starting length above 1 is clamped down to 1 on the first server
            // tick.
            this.setLength((float) Math.min(1, this.getLength() + (this.getDeltaMovement().length() / 5d)));
            checkHit();
        }
        // Position is advanced by hand on both sides after checkHit, so the raycast covers exactly
        // the segment about to be travelled.
        Vec3 moveDelta = this.getDeltaMovement();
        Vec3 moveTarget = this.position().add(moveDelta);
        this.setPos(moveTarget.x, moveTarget.y, moveTarget.z);
    }

    /**
     * Discards the beam when its caster is not in this level. Without autonomous, the beam
     * survives while fired at a live target. Otherwise the caster must be using a Matchlock whose
     * Utils.getMode is 0. With autonomous, the owner gun must still be alive and present in the
     * caster's Matchlock.player_storage entry.
     */
    public void seppuku(boolean fired, boolean hasTarget) {
        Player caster = getCaster();
        if (caster == null) {
            this.discard();
        } else {
            if (!this.autonomous) {
                if (!fired || !hasTarget) {
                    if (!(caster.getUseItem().getItem() instanceof Matchlock) || Utils.getMode(caster.getUseItem()) != 0) {
                        this.discard();
                    }
                }
            } else{
                if(Matchlock.player_storage.containsKey(this.getCasterUUID())){
                    Matchlock.MatchlockUserStorage storage = Matchlock.player_storage.get(this.getCasterUUID());
                    if(owner == null || !storage.guns.containsValue(owner) || !owner.isAlive()){
                        this.discard();
                    }
                } else{
                    this.discard();
                }
            }
        }
    }

    /**
     * Null when no caster UUID is set or that player is not in this level.
     */
    public Player getCaster() {
        return getCasterUUID() != null ? level().getPlayerByUUID(getCasterUUID()) : null;
    }

    /**
     * Normalizes the direction, adds Gaussian jitter with deviation 0.0075×inaccuracy per axis,
     * then scales by velocity. With direction (0,0,2), velocity 2 and no inaccuracy, motion is
     * (0,0,2), and yaw and pitch both come out 0. Yaw is atan2(x,z) and pitch is atan2(y,
     * horizontal length), both in degrees.
     */
    public void shoot(double pX, double pY, double pZ, float pVelocity, float pInaccuracy) {
        Vec3 motion = (new Vec3(pX, pY, pZ)).normalize().add(this.random.nextGaussian() * (double)0.0075F * (double)pInaccuracy, this.random.nextGaussian() * (double)0.0075F * (double)pInaccuracy, this.random.nextGaussian() * (double)0.0075F * (double)pInaccuracy).scale((double)pVelocity);
        this.setDeltaMovement(motion);
        float f = Mth.sqrt((float) motion.horizontalDistanceSqr());
        this.setRotationYaw((float)(Mth.atan2(motion.x, motion.z) * 180.0D / (double)(float)Math.PI));
        this.setRotationPitch((float)(Mth.atan2(motion.y, (double)f) * 180.0D / (double)(float)Math.PI));
    }

    /**
     * The block clip shortens the segment first, so entities behind a wall are not found. An
     * entity hit then replaces the block hit. A player hit is dropped when the shooting player
     * cannot harm that player and the contract check does not report immunity. The hit is applied
     * only when hitCD is below 0.
     */
    public void checkHit() {
        Vec3 movement = this.getDeltaMovement();
        Vec3 start = this.position();
        Vec3 end = start.add(movement);
        HitResult raytraceresult = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (raytraceresult.getType() != HitResult.Type.MISS) {
            end = raytraceresult.getLocation();
        }

        EntityHitResult entityraytraceresult = rayTraceEntities(start, end);
        if (entityraytraceresult != null) {
            raytraceresult = entityraytraceresult;
        }

        if (raytraceresult != null && raytraceresult.getType() == HitResult.Type.ENTITY) {
            EntityHitResult entityraytraceresult1 = raytraceresult instanceof EntityHitResult ? (EntityHitResult)raytraceresult : null;
            if (entityraytraceresult1 != null) {
                Entity entity = entityraytraceresult1.getEntity();
                Entity entity1 = this.getShooter();
                if (entity instanceof Player && entity1 instanceof Player && !((Player)entity1).canHarmPlayer((Player) entity) && !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), entity)) {//player friendly fire logic
                    raytraceresult = null;
                    entityraytraceresult = null;
                }
            }
        }

        if (this.hitCD < 0 && raytraceresult != null && raytraceresult.getType() != HitResult.Type.MISS) {//not on cooldown & a hit was detected.
            this.onHit(raytraceresult);
            this.hitCD = 1;
        }

        raytraceresult = null;
    }

    /**
     * Pitch comes from the angle between the aim vector and the vertical. Yaw is the negated
     * atan2(z,x) angle plus 270, so a target straight along +x gives yaw 270.
     */
    public void aimAt(Vec3 pos) {
        Vec3 aim = pos.subtract(this.position());
        this.setRotationPitch(EffectUtil.toDegrees((float)-Math.atan2(Math.sqrt(aim.z * aim.z + aim.x * aim.x), aim.y)));
        this.setRotationYaw(-EffectUtil.toDegrees((float) Math.atan2(aim.z, aim.x)) + 270);
    }

    /**
     * Damage starts at MATCHLOCK_BULLET_DAMAGE and adds MATCHLOCK_POWER_DAMAGE_FACTOR per Power
     * level when the caster's main hand holds a Matchlock. For example, a base of 10, a factor of
     * 2 and Power III give 16.
     */
    public void onHit(HitResult result) {
        Vec3 look = result.getLocation();
        Player caster = this.getCaster();
        float damage = (float) MTConfig.MATCHLOCK_BULLET_DAMAGE;
        if(caster != null && caster.getMainHandItem().getItem() instanceof Matchlock){
            if(EffectUtil.hasEnchantment(caster.getMainHandItem(), Enchantments.POWER, level())){
                damage += MTConfig.MATCHLOCK_POWER_DAMAGE_FACTOR * EffectUtil.getEnchantmentLevel(caster.getMainHandItem(), EffectUtil.toHolder(Enchantments.POWER, level()));
            }
        }
        if (result instanceof EntityHitResult) {
            EntityHitResult hit = (EntityHitResult) result;
            // A living-entity hit does not discard the beam. It clears the target and stops
            // homing, and the beam keeps flying and may hit again once the cooldown allows.
            if (hit.getEntity() instanceof LivingEntity) {
                if(getCasterUUID() == null || !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), (LivingEntity) hit.getEntity())) {
                    EffectUtil.magicAttack((LivingEntity) hit.getEntity(), damage, caster);
                }
                // The spark is placed halfway up to the entity's eye height.
                PacketHandler.sendTracking(this, new SparkExplosionPacket(hit.getEntity().position().add(0, ((hit.getEntity().getEyeHeight())/2), 0), Floats.asList(this.getColors())));
                this.setTarget(-1);
                this.hit = true;
            }
        }
        if (result instanceof BlockHitResult) {
            // The spark sits at the centre of the block in front of the struck face, not inside
            // the struck block.
            PacketHandler.sendTracking(this, new SparkExplosionPacket(Vec3.atCenterOf(((BlockHitResult) result).getBlockPos().relative(((BlockHitResult) result).getDirection())), Floats.asList(this.getColors())));
            if (MTConfig.MATCHLOCK_AOE_HIT > 0) {
                // The box is a cube of half-width MATCHLOCK_AOE_HIT around the beam's own
                // position, not the hit point. It excludes the caster by UUID and deals
                // damage×MATCHLOCK_AOE_FACTOR to each living entity not immune by contract.
                for (Entity e : level().getEntities(this, new AABB(this.position().subtract(MTConfig.MATCHLOCK_AOE_HIT, MTConfig.MATCHLOCK_AOE_HIT, MTConfig.MATCHLOCK_AOE_HIT), this.position().add(MTConfig.MATCHLOCK_AOE_HIT, MTConfig.MATCHLOCK_AOE_HIT, MTConfig.MATCHLOCK_AOE_HIT)), (entity -> entity instanceof LivingEntity && !entity.getUUID().equals(this.getCasterUUID())))) {
                    if (getCasterUUID() == null || !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), getCasterUUID(), (LivingEntity) e)) {
                        EffectUtil.magicAttack((LivingEntity) e, (float) (damage * MTConfig.MATCHLOCK_AOE_FACTOR), caster);
                    }
                }
            }
            this.discard();
        }
    }

    /**
     * Ends the beam like discard, but first shows a spark burst at its current position to
     * tracking clients.
     */
    public void specialDiscard(){
        PacketHandler.sendTracking(this, new SparkExplosionPacket(this.position(), Floats.asList(this.getColors())));
        this.discard();
    }

    /**
     * The beam never collides with entities as a moving body; hits come only from the raycasts in
     * checkHit.
     */
    public boolean canCollideWith(Entity pEntity) {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return true;
    }

    public boolean isColliding(BlockPos pPos, BlockState pState) {
        return true;
    }

    /**
     * Returns null on the client or when no caster UUID is set. Unlike getCaster, it can return
     * any entity with that UUID.
     */
    public @Nullable Entity getShooter() {
        return getCasterUUID() != null && level() instanceof ServerLevel ? ((ServerLevel)level()).getEntity(getCasterUUID()) : null;
    }

    /**
     * The search box is the bounding box stretched along the motion and inflated by 1.3. It skips
     * spectators, dead or unpickable entities, and other beams. The caster is skipped only until
     * five ticks after firing.
     */
    protected @Nullable EntityHitResult rayTraceEntities(Vec3 startVec, Vec3 endVec) {
        return ProjectileUtil.getEntityHitResult(level(), this, startVec, endVec, this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.3), (candidate) -> {
            return !candidate.isSpectator() && candidate.isAlive() && candidate.isPickable() && !(candidate instanceof GunBeamProjectileEntity) && (!candidate.getUUID().equals(this.getCasterUUID()) || (ticksSinceFired >= 5));
        }, 1.0f);
    }

    /**
     * These accessors read and write synced entity data, so server-side changes reach the client,
     * where tick and the visuals read them.
     */
    public boolean getFired() { return entityData.get(FIRED);}

    public void setFired(boolean fired) { entityData.set(FIRED, fired);}

    public float getLength() { return entityData.get(LENGTH);}

    public void setLength(float length) { entityData.set(LENGTH, length);}

    public float getRadius() { return entityData.get(RADIUS);}

    public void setRadius(float radius) { entityData.set(RADIUS, radius);}

    public int getTarget(){ return this.entityData.get(TARGET);}

    public void setTarget(int targetId){ this.entityData.set(TARGET,targetId);}

}
