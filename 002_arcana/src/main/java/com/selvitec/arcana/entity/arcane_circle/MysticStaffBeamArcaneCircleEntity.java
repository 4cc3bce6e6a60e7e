package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The continuous beam of the bursting mana staff. A sphere of mana swells before its caster, then
 * the beam reaches out from it to the first block in the way, hurting what it passes through, for
 * as long as the caster holds the staff; then it dies down over {@link #dyingticks} ticks.
 */
public class MysticStaffBeamArcaneCircleEntity extends ArcaneCircleEntity {
    /** Ticks the beam takes to die down. */
    public static int dyingticks = 20;
    /** Longest reach of the beam, in blocks. */
    private static final float MAX_LENGTH = 64;
    private static final float FULL_SPHERE = 0.7F;
    private static final float FULL_BEAM = 0.7F;
    /** Ticks between two bites of the beam. */
    private static final int HURT_TICKS = 10;
    private static final double DISTANCE = 1.5;

    private static final EntityDataAccessor<Float> BEAM_LENGTH = SynchedEntityData.defineId(MysticStaffBeamArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BEAM_SIZE = SynchedEntityData.defineId(MysticStaffBeamArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPHERE_SIZE = SynchedEntityData.defineId(MysticStaffBeamArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DYING = SynchedEntityData.defineId(MysticStaffBeamArcaneCircleEntity.class, EntityDataSerializers.INT);

    /** Last tick's values, which the renderer blends from. */
    public double prevx;
    public double prevy;
    public double prevz;
    public float prev_beam_len;
    public float prev_beam_size;
    public float prev_sphere_size;
    public float prev_mini_roll;

    public MysticStaffBeamArcaneCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public MysticStaffBeamArcaneCircleEntity(Level level, Player caster, float r, float g, float b, float a, float r2, float g2, float b2, float a2) {
        this(ModEntities.BEAM_ARCANE_CIRCLE.get(), level);
        setCasterUUID(caster.getUUID());
        setColor(r, g, b, a, r2, g2, b2, a2);
        setRotationSpeed(4);
        followCaster(caster);
        prevx = getX();
        prevy = getY();
        prevz = getZ();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEAM_LENGTH, 0f);
        builder.define(BEAM_SIZE, 0f);
        builder.define(SPHERE_SIZE, 0f);
        builder.define(DYING, 0);
    }

    public float getBeamLength() {
        return entityData.get(BEAM_LENGTH);
    }

    public float getBeamSize() {
        return entityData.get(BEAM_SIZE);
    }

    public float getSphereSize() {
        return entityData.get(SPHERE_SIZE);
    }

    /** Ticks since the beam began to die down; 0 while it burns. */
    public int getDying() {
        return entityData.get(DYING);
    }

    private void followCaster(Player caster) {
        Vec3 pos = caster.getEyePosition().add(caster.getLookAngle().scale(DISTANCE));
        setPos(pos.x, pos.y, pos.z);
        setRotationYaw(180 - caster.getYRot());
        setRotationPitch(90 - caster.getXRot());
    }

    /** The way the beam points, from its rotation. */
    private Vec3 direction() {
        return Vec3.directionFromRotation(90 - getRotationPitch(), 360 - getRotationYaw() + 180).normalize();
    }

    @Override
    public void tick() {
        prevx = getX();
        prevy = getY();
        prevz = getZ();
        prev_beam_len = getBeamLength();
        prev_beam_size = getBeamSize();
        prev_sphere_size = getSphereSize();
        prev_mini_roll = getRotationRoll();
        yRotO = getRotationYaw();
        xRotO = getRotationPitch();
        super.tick();
        setRotationRoll((getRotationRoll() + getRotationSpeed()) % 360);
        if (level().isClientSide()) {
            return;
        }
        UUID casterUUID = getCasterUUID();
        Player caster = casterUUID == null ? null : level().getPlayerByUUID(casterUUID);
        if (getDying() > 0 || caster == null || !caster.isAlive() || !(caster.getUseItem().getItem() instanceof MysticStaff)) {
            dieDown();
            return;
        }
        followCaster(caster);
        // The sphere swells first; the beam reaches out once it is full.
        entityData.set(SPHERE_SIZE, Math.min(FULL_SPHERE, getSphereSize() + 0.05F));
        if (getSphereSize() >= FULL_SPHERE) {
            entityData.set(BEAM_SIZE, Math.min(FULL_BEAM, getBeamSize() + 0.05F));
            Vec3 start = position();
            Vec3 end = start.add(direction().scale(MAX_LENGTH));
            Vec3 hit = level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getLocation();
            entityData.set(BEAM_LENGTH, (float) start.distanceTo(hit));
            if (getLife() % HURT_TICKS == 0) {
                hurtAlong(caster, start, hit);
            }
        }
    }

    /** Hurts every creature the beam passes through that the caster's spells don't spare. */
    private void hurtAlong(Player caster, Vec3 start, Vec3 end) {
        float damage = MysticStaff.getExplosionDamage(false, Utils.getPlayerArcana(caster));
        for (Entity e : level().getEntities(this, new AABB(start, end).inflate(getBeamSize()))) {
            if (e instanceof LivingEntity living && e != caster && e.getBoundingBox().inflate(getBeamSize()).clip(start, end).isPresent()
                    && !ContractArcaneCircleTileEntity.isImmuneToSpell(level(), caster.getUUID(), e)) {
                EffectUtil.magicAttack(living, damage, caster);
            }
        }
    }

    private void dieDown() {
        entityData.set(DYING, getDying() + 1);
        float left = Math.max(0, 1 - (float) getDying() / dyingticks);
        entityData.set(BEAM_SIZE, getBeamSize() * left);
        entityData.set(SPHERE_SIZE, getSphereSize() * left);
        if (getDying() >= dyingticks) {
            discard();
        }
    }
}
