/*
 * Spawns a beam from a short-lived arcane circle. On the server, when the inherited life counter
 * equals 10, the circle creates a BeamProjectileEntity at its own position, aimed along the
 * caster's view direction captured at construction. Once life exceeds 20, the circle discards
 * itself. The circle reports a zero-size bounding box and is drawn at any distance, and it syncs
 * and saves shooting ticks and distance.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MysticStaffAOEArcaneCircleEntity extends ArcaneCircleEntity {

    private static final String TAG_SHOOTING_TICKS = "selvitec_SHOOTING_TICKS";
    private static final String TAG_DISTANCE = "selvitec_DISTANCE";

    private static final AABB ZERO_AABB = new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    public static final AABB bb = new AABB(-64.0, Double.NEGATIVE_INFINITY, -64.0, 64.0, Double.POSITIVE_INFINITY, 64.0);

    private static final EntityDataAccessor<Integer> SHOOTING_TICKS = SynchedEntityData.defineId(MysticStaffAOEArcaneCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DISTANCE = SynchedEntityData.defineId(MysticStaffAOEArcaneCircleEntity.class, EntityDataSerializers.FLOAT);

    public float startYaw = 0;
    public float startPitch = 0;
    public Vec3 startVelocity = new Vec3(0, 0, 0);

    public static final String entityName = "aoe_arcane_circle_entity";

    public MysticStaffAOEArcaneCircleEntity(EntityType<?> entityType, Level world) {
        super(entityType, world);
    }

    public MysticStaffAOEArcaneCircleEntity(Level world) {
        super(ModEntities.AOE_EXPLOSION_ARCANE_CIRCLE.get(), world);
    }

    /**
     * Stores only the caster's UUID; the start angles and view direction keep their zero defaults.
     */
    public MysticStaffAOEArcaneCircleEntity(Level world, Player caster) {
        this(world);
        setCasterUUID(caster.getUUID());
    }

    /**
     * Snapshots the caster's pitch, yaw and view vector now, so the beam fires where the caster
     * looked at cast time, not at life 10.
     */
    public MysticStaffAOEArcaneCircleEntity(Level world, Player caster, float r, float g, float b, float a, float r2, float g2, float b2, float a2) {
        this(world);
        startPitch = caster.xRot;
        startYaw = caster.yRot;
        startVelocity = caster.getViewVector(1);

        setCasterUUID(caster.getUUID());
        setColor(r, g, b, a, r2, g2, b2, a2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Shooting ticks default to -1, both here and on load when the key is missing.
        builder.define(SHOOTING_TICKS, -1);
        builder.define(DISTANCE, 0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Fires on exactly one tick, when life equals 10; the beam takes colour entries 0–2
            // and 4–6 from getColors().
            if (getLife() == 10) {

                float[] colors = getColors();
                BeamProjectileEntity bpe = new BeamProjectileEntity(level(), getCasterUUID(), colors[0], colors[1], colors[2], 0.3f, colors[4], colors[5], colors[6], 1f, 0.15f, 0);
                // Beam speed is fixed at 7 along the captured look direction, whatever that
                // vector's original length.
                Vec3 v = startVelocity.normalize().scale(7);
                bpe.setDeltaMovement(v.x, v.y, v.z);
                bpe.setPos(getX(), getY(), getZ());
                // Beam rotation comes from the caster's angles as 180 - yaw and 90 - pitch; for
                // example, yaw 0 and pitch 0 give 180 and 90.
                bpe.setRotationYaw(180 - startYaw);
                bpe.setRotationPitch(90 - startPitch);
                level().addFreshEntity(bpe);
            }
            if (getLife() > 20) {
                discard();
            }
        }

    }

    @Override
    public AABB getBoundingBox() {
        return ZERO_AABB;
    }

    /**
     * For example, 180 gives about 3.14159.
     */
    public static float toRad(float degrees) {
        return degrees * 0.017453292f; // pi/180
    }

    public void sizer(float f) {
        setCircleSize(f);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.setShootingTicks(input.getIntOr(TAG_SHOOTING_TICKS, -1));
        this.setDistance(input.getFloatOr(TAG_DISTANCE, 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt(TAG_SHOOTING_TICKS, this.getShootingTicks());
        output.putFloat(TAG_DISTANCE, this.getDistance());
    }

    /**
     * Always drawn, whatever the camera distance.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    /**
     * Always drawn, wherever the camera is.
     */
    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    /**
     * Normalises the direction, adds Gaussian jitter with a standard deviation of 0.0075 ×
     * inaccuracy on each axis, then scales by speed, so the speed is exact only with zero
     * inaccuracy. Yaw and pitch in degrees follow the final velocity: (0, 0, 2) gives yaw 0 and
     * pitch 0, and (1, 0, 0) gives yaw 90.
     */
    public void shoot(double dx, double dy, double dz, float speed, float inaccuracy) {
        Vec3 direction = new Vec3(dx, dy, dz).normalize().add(this.random.nextGaussian() * (double) 0.0075F * (double) inaccuracy, this.random.nextGaussian() * (double) 0.0075F * (double) inaccuracy, this.random.nextGaussian() * (double) 0.0075F * (double) inaccuracy).scale((double) speed);

        this.setDeltaMovement(direction);
        float f = Mth.sqrt((float) direction.horizontalDistanceSqr());
        this.yRot = (float) (Mth.atan2(direction.x, direction.z) * 180.0 / (float) Math.PI);
        this.xRot = (float) (Mth.atan2(direction.y, f) * 180.0 / (float) Math.PI);
        // The previous rotation is set to the new one, so no turn is blended in from old angles.
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public int getShootingTicks() {
        return (int) this.entityData.get(SHOOTING_TICKS);
    }

    public void setShootingTicks(int t) {
        entityData.set(SHOOTING_TICKS, t);
    }

    public float getDistance() {
        return (float) this.entityData.get(DISTANCE);
    }

    public void setDistance(float d) {
        entityData.set(DISTANCE, d);
    }

}
