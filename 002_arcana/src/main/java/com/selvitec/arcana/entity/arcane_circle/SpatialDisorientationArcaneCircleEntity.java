/*
 * A spinning arcane circle tied to a casting player, kept alive only while that player is using a
 * SpatialDisorientationStaff. Each tick holds it in place, counts its life up to loadUpTime and
 * advances its yaw by the rotation speed. The server side then discards it if the caster's UUID is
 * missing or the player is absent, dead or no longer using the staff. angleCircleAroundBlock
 * positions and tilts it on a sphere around a point; beam size, shooting ticks and distance are
 * synced and saved but never changed here.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.spells.mystic.SpatialDisorientation.SpatialDisorientationStaff;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpatialDisorientationArcaneCircleEntity extends ArcaneCircleEntity {
    private static final String TAG_BEAM_SIZE = "selvitec_BEAM_SIZE";
    private static final String TAG_SHOOTING_TICKS = "selvitec_SHOOTING_TICKS";
    private static final String TAG_DISTANCE = "selvitec_DISTANCE";


    /**
     * The life counter stops at this value, so ticks after the 20th leave it unchanged.
     */
    public static final int loadUpTime = 20;

    private static final AABB ZERO_AABB = new AABB(0.0D,0.0D,0.0D,0.0D,0.0D,0.0D);

    public static final AABB bb = new AABB(-64, Double.NEGATIVE_INFINITY, -64, 64, Double.POSITIVE_INFINITY, 64);
    private static final EntityDataAccessor<Float> BEAM_SIZE = SynchedEntityData.defineId(SpatialDisorientationArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
    /**
     * SHOOTING_TICKS defaults to -1, both when defined and when missing from save data.
     */
    private static final EntityDataAccessor<Integer> SHOOTING_TICKS = SynchedEntityData.defineId(SpatialDisorientationArcaneCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DISTANCE = SynchedEntityData.defineId(SpatialDisorientationArcaneCircleEntity.class, EntityDataSerializers.FLOAT);

    public static final String entityName = "spatial_arcane_circle_entity";

    public SpatialDisorientationArcaneCircleEntity(EntityType<?> entityTypeIn, Level worldIn) {
        super(entityTypeIn, worldIn);
    }

    public SpatialDisorientationArcaneCircleEntity(Level world){
        super(ModEntities.SPATIAL_DISORIENTATION.get(), world);
    }

    /**
     * Only the caster's UUID is kept; the player is looked up again on every server tick.
     */
    public SpatialDisorientationArcaneCircleEntity(Level world, Player caster){
        this(world);
        this.setCasterUUID(caster.getUUID());
    }

    public SpatialDisorientationArcaneCircleEntity(Level world, Player caster, float r, float g, float b, float a){
        this(world);
        this.setCasterUUID(caster.getUUID());

        setColor(r,g,b,a,1,1,1,1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEAM_SIZE, 0f);
        builder.define(SHOOTING_TICKS, -1);
        builder.define(DISTANCE, 0f);
    }

    @Override
    public void tick() {
        // Velocity is cleared each tick so the circle stays where it was placed.
        this.setDeltaMovement(0,0,0);

        if(getLife() < loadUpTime){
            setLife(getLife() + 1);
        }

        // The previous yaw is captured before advancing; one addition of 360 lifts a yaw between
        // -360 and 0 into range, e.g. -30 becomes 330.
        this.yRotO = this.getRotationYaw();
        if (yRotO < 0F) {
            yRotO += 360F;
        }
        // Advancing yaw by the rotation speed each tick makes the spin; yRot and xRot mirror the
        // stored yaw and pitch so setRot applies both.
        this.setRotationYaw(this.getRotationYaw() + this.getRotationSpeed());
        yRot = this.getRotationYaw();
        xRot = this.getRotationPitch();
        this.setRot(yRot, xRot);



        if(!level().isClientSide()){
            UUID casterUUID = this.getCasterUUID();
            if(casterUUID == null){
                discard();
            }else{
                Player caster = level().getPlayerByUUID(casterUUID);
                // getUseItem is the item currently being used, so releasing the staff, dying or
                // leaving the level removes the circle on the next server tick.
                if(caster == null || !(caster.isAlive()) || !(caster.getUseItem().getItem() instanceof SpatialDisorientationStaff)){
                    discard();
                }
            }
        }

    }

    /**
     * Places the circle on a sphere of radius distance around pos: groundDegrees 0 is straight
     * above and 90 is level with pos, and circleDegrees sets the heading. For distance 10,
     * groundDegrees 60 and circleDegrees 0, height is 5, radius √75 ≈ 8.66 and the position is pos
     * + (-8.66, 5, 0); circleDegrees 90 gives pos + (0, 5, 8.66).
     */
    public void angleCircleAroundBlock(float circleDegrees, float groundDegrees, float distance, Vec3 pos){
        double height = distance * Math.cos(toRad(groundDegrees));
        // Capping height at distance keeps the radius at zero there, and a negative square-root
        // argument, e.g. from rounding when the cosine is near 1, would give NaN, which is
        // replaced by a zero radius.
        if(height > distance){
            height = distance;
        }
        double radius = Math.sqrt(distance * distance - height * height);
        if(Double.isNaN(radius)) radius = 0;
        double zplus = radius*Math.sin(toRad(circleDegrees));
        double xplus = -radius*Math.cos(toRad(circleDegrees));
        // Pitch follows the ground angle and roll is the heading minus 90.
        this.setRotationPitch(groundDegrees);
        this.setRotationRoll(circleDegrees - 90);
        this.setPos(pos.x + xplus, pos.y + height, pos.z + zplus);
    }

    /**
     * Converts degrees to radians by multiplying by π/180 in float precision.
     */
    public static float toRad(float degrees){return degrees * 0.017453292F;}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Defaults match defineSynchedData, so a save without these tags loads into the fresh
        // state.
        setBeamSize(input.getFloatOr(TAG_BEAM_SIZE, 0f));
        setShootingTicks(input.getIntOr(TAG_SHOOTING_TICKS, -1));
        setDistance(input.getFloatOr(TAG_DISTANCE, 0f));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        output.putFloat(TAG_BEAM_SIZE, getBeamSize());
        output.putInt(TAG_SHOOTING_TICKS, getShootingTicks());
        output.putFloat(TAG_DISTANCE, getDistance());
    }

    public float getBeamSize() {
        return this.entityData.get(BEAM_SIZE);
    }

    public void setBeamSize(float b) {
        entityData.set(BEAM_SIZE, b);
    }

    public int getShootingTicks() {
        return entityData.get(SHOOTING_TICKS);
    }

    public void setShootingTicks(int t) {
        entityData.set(SHOOTING_TICKS, t);
    }

    public float getDistance() {
        return this.entityData.get(DISTANCE);
    }

    public void setDistance(float d) {
        entityData.set(DISTANCE, d);
    }
}
