/*
 * A gravity-free blade projectile that flies straight, strikes each entity in its path once, and
 * disappears on hitting a wall or when its lifetime runs out. spawn and spawnWave build drives
 * through create, which places each drive relative to the shooter's view and copies the blade
 * colour. They then aim each drive along the look vector with shoot. Every tick sweeps the motion
 * for hits before moving. onHitEntity computes damage on the server only. Colour, roll and size
 * are synced to clients, while damage, lifetime, the critical flag and the hit list stay on the
 * side that set them.
 */
package com.selvitec.blade.entity;

import com.selvitec.blade.BladeConfig;
import com.selvitec.blade.BladeRules;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;
import com.selvitec.blade.combat.AttackManager;
import com.selvitec.blade.combat.StunManager;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.VectorHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DriveEntity extends BladeProjectile implements IShootable {
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(DriveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ROTATION_ROLL = SynchedEntityData.defineId(DriveEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BASESIZE = SynchedEntityData.defineId(DriveEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Fallback colour, used when the main-hand item has no blade state.
     */
    static final int DEFAULT_COLOR = 0xff3333ff;

    /**
     * Number of ticks the drive lives; tryDespawn compares this value with tickCount.
     */
    private int lifetime = 10;
    private double damage = 7.0D;
    private boolean critical = false;
    /**
     * Holds the entities already struck. It is never cleared, so a drive damages a given entity at
     * most once over its whole flight.
     */
    private final List<Entity> hitTargets = new ArrayList<>();

    public DriveEntity(EntityType<? extends BladeProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(COLOR, DEFAULT_COLOR);
        builder.define(ROTATION_ROLL, 0.0f);
        builder.define(BASESIZE, 1.0f);
    }


    @Override
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z);

        // A zero vector cannot be normalized, so the call is ignored and the drive keeps its
        // current motion and rotation.
        if (direction.lengthSqr() == 0.0D) return;

        // The speed becomes exactly velocity blocks per tick, whatever the length of the input
        // vector.
        Vec3 normalizedVelocity = direction.normalize()
                .scale(velocity);

        this.setDeltaMovement(normalizedVelocity);

        double horizontalDistance = Math.sqrt(normalizedVelocity.x * normalizedVelocity.x
                + normalizedVelocity.z * normalizedVelocity.z);

        // Converts the motion to yaw and pitch in degrees. Motion along +z gives yaw 0 and pitch
        // 0, motion along -x gives yaw 90, and straight up gives pitch -90.
        this.setYRot((float) (Mth.atan2(-normalizedVelocity.x, normalizedVelocity.z) * (180.0F / Math.PI)));
        this.setXRot((float) (Mth.atan2(-normalizedVelocity.y, horizontalDistance) * (180.0F / Math.PI)));

        // Setting the previous rotation to the new one keeps the first rendered frame from
        // interpolating from a stale angle.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    public Entity getShooter() {
        return getOwner();
    }

    @Override
    public void setShooter(Entity shooter) {
        setOwner(shooter);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getColor() {
        return this.getEntityData().get(COLOR);
    }

    public void setColor(int color) {
        this.getEntityData().set(COLOR, color);
    }

    public float getRotationRoll() {
        return this.getEntityData().get(ROTATION_ROLL);
    }

    public void setRotationRoll(float roll) {
        this.getEntityData().set(ROTATION_ROLL, roll);
    }

    public float getBaseSize() {
        return this.getEntityData().get(BASESIZE);
    }

    public void setBaseSize(float baseSize) {
        this.getEntityData().set(BASESIZE, baseSize);
    }

    public boolean getIsCritical() {
        return critical;
    }

    public void setIsCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public void tick() {
        super.tick();
        // This tick's motion is swept for a block and for entities; a wall shortens the sweep, so
        // nothing behind it is struck. The owner is left out, since the drive starts inside its box.
        Vec3 from = this.position();
        BlockHitResult block = this.level().clip(new ClipContext(from, from.add(this.getDeltaMovement()),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Entity owner = this.getOwner();
        // The box is stretched only as far as the block hit point, or along the full motion on a
        // miss. canHitEntity applies the base projectile's target filter.
        for (Entity target : this.level().getEntities(this, this.getBoundingBox().expandTowards(block.getLocation().subtract(from)),
                e -> e != owner && this.canHitEntity(e))) {
            // Entities are handled before the block, so a target between the drive and the wall is
            // still struck in the tick the drive is discarded.
            onHitEntity(new EntityHitResult(target));
        }
        if (block.getType() != HitResult.Type.MISS) onHitBlock(block);
        // The move happens after the hit checks, so the next tick's sweep starts from the new
        // position.
        this.setPos(this.getX() + this.getDeltaMovement().x, this.getY() + this.getDeltaMovement().y, this.getZ() + this.getDeltaMovement().z);
        tryDespawn();
    }

    protected void tryDespawn() {
        // Removal happens only on the server, and clients lose the entity when the server removes
        // it. With a lifetime of 10, the drive goes once tickCount reaches 11.
        if (!level().isClientSide() && getLifetime() < tickCount)
            remove(Entity.RemovalReason.DISCARDED);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity targetEntity = hit.getEntity();

        // A target is recorded on both sides before the client-side return, so later sweeps over
        // the same entity do nothing on either side.
        if (hitTargets.contains(targetEntity)) {
            return;
        }

        hitTargets.add(targetEntity);
        // 대미지는 서버측에서만 계산
        if(level().isClientSide()) return;

        // Uses indirect magic damage, with the drive as the direct source and the shooter as the
        // cause; the shooter can be null.
        var source = damageSources().indirectMagic(this, getShooter());
        float damage = (float)getDamage();

        if(getOwner() instanceof LivingEntity attacker) {
            // The stored damage acts as a multiplier on the owner's attack attribute. The default
            // of 7 with an attack of 5 gives 35 before the rank bonus.
            damage *= (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE);

            if (attacker instanceof Player player) {
                // The concentration rank is read at hit time, not at launch.
                var concentration = BladeAttachments.rank(player).getRank(player.level().getGameTime());
                // The refine level counts only when the current main-hand item has blade state;
                // otherwise it is 0.
                int refine = BladeState.has(player.getMainHandItem())
                        ? BladeState.of(player.getMainHandItem()).getRefine() : 0;

                damage += (float) BladeRules.rankDamageBonus(
                        concentration.level, player.experienceLevel, refine,
                        BladeConfig.get().refineDamageMultiplier);
            }

            // The config multiplier is applied after the rank bonus, so it scales the bonus as
            // well.
            damage *= (float) BladeConfig.get().bladeDamageMultiplier;

            if (getIsCritical()) {
                // Adds a random amount from 0 to half the rounded-up damage plus one. For example,
                // damage 10 gives 10 / 2 + 2 = 7, so nextInt(7) adds 0 to 6.
                damage += random.nextInt(Mth.ceil(damage) / 2 + 2);
            }
        }

        // An owner that is not a living entity reaches this line with the unscaled stored damage
        // and no critical bonus.
        AttackManager.doAttackWith(source, damage, targetEntity, true, true);

        if (targetEntity instanceof LivingEntity livingEntity) {
            // Every living target that is struck is stunned, players included.
            StunManager.setStun(livingEntity);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        this.setRemoved(Entity.RemovalReason.DISCARDED);
    }

    public static DriveEntity spawn(LivingEntity playerIn, float rotationRoll, int lifetime, Vec3 centerOffset,
                                   boolean isCritical, double damage, float velocity) {
        // Returns null on the client, so callers must handle null.
        if (playerIn.level().isClientSide()) return null;

        DriveEntity drive = create(
                playerIn, rotationRoll, lifetime, centerOffset, isCritical, damage);

        var look = playerIn.getLookAngle();
        // create has already placed the drive, so shoot only sets its motion and rotation.
        drive.shoot(look.x, look.y, look.z, velocity, 0.0f);

        playerIn.level().addFreshEntity(drive);
        return drive;
    }

    // Does nothing on the client side
    public static void spawnWave(LivingEntity playerIn, float rotationRoll, int lifetime, Vec3 centerOffset,
                                 boolean isCritical, double damage, float minVelocity, float maxVelocity, int count) {
        if (playerIn.level().isClientSide()) return;

        for (int i = 0; i <= count; i++) {
            DriveEntity drive = create(
                    playerIn, rotationRoll, lifetime, centerOffset, isCritical, damage);

            // Each drive in the wave gets its own speed between the two bounds. Drives leave the
            // same point in the same direction, so they spread out along one line.
            float velocity = Mth.randomBetween(playerIn.getRandom(), minVelocity, maxVelocity);

            Vec3 look = playerIn.getLookAngle();
            drive.shoot(look.x, look.y, look.z, velocity, 0.0f);

            playerIn.level().addFreshEntity(drive);
        }
    }

    private static DriveEntity create(LivingEntity playerIn, float rotationRoll, int lifetime,
                                     Vec3 centerOffset, boolean isCritical, double damage) {
        Vec3 look = playerIn.getLookAngle();
        // The drive starts at three quarters of eye height and 0.3 blocks ahead along the look
        // vector.
        Vec3 spawnPosition = playerIn.position()
                .add(0, playerIn.getEyeHeight() * 0.75, 0)
                .add(look.scale(0.3f));

        // centerOffset.y scales the vector VectorHelper gives for pitch -90 at the view yaw.
        // centerOffset.x scales the vector for pitch 0 at the view yaw plus 90. centerOffset.z
        // scales the look vector.
        spawnPosition = spawnPosition
                .add(VectorHelper.getVectorForRotation(-90, playerIn.getViewYRot(0)).scale(centerOffset.y))
                .add(VectorHelper.getVectorForRotation(0, playerIn.getViewYRot(0) + 90).scale(centerOffset.x))
                .add(look.scale(centerOffset.z));

        DriveEntity drive = new DriveEntity(BladeEntities.DRIVE, playerIn.level());
        drive.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
        // Setting the owner here puts the synced owner id in place before the entity is added to
        // the level.
        drive.setOwner(playerIn);

        drive.setDamage(damage);
        drive.setRotationRoll(rotationRoll);
        // The colour comes from the main-hand item's blade state when it has one, and from
        // DEFAULT_COLOR otherwise.
        drive.setColor(BladeState.has(playerIn.getMainHandItem())
                        ? BladeState.of(playerIn.getMainHandItem()).getColorCode()

                        : DEFAULT_COLOR);
        drive.setIsCritical(isCritical);
        drive.setLifetime(lifetime);

        return drive;
    }


}
