/*
 * Shows a short-lived spinning arcane circle at a caster's eyes, facing either the caster's
 * direction of motion or a given look vector. The constructors set the caster's entity id, colour,
 * angles and size. Rotation speed, circle size, distance and look vector live in synced entity
 * data and are saved under prefixed tags. Each tick adds the rotation speed to the yaw and copies
 * the stored angles into the entity rotation. On the server the circle is discarded once its
 * caster is missing or dead, or once its life reaches loadUpTime.
 */
package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.ModEntityDataSerializers;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class AuthorityArcaneCircleEntity extends ArcaneCircleEntity {
	private static final String TAG_ROTATION_SPEED = "selvitec_ROTATION_SPEED";
	private static final String TAG_CIRCLE_SIZE = "selvitec_CIRCLE_SIZE";
	private static final String TAG_DISTANCE = "selvitec_DISTANCE";
	private static final String TAG_LOOK_VEC = "selvitec_LOOK_VEC";
	/**
	 * Lifetime in ticks: the server discards the circle once the life counter reaches 20.
	 */
	public static final int loadUpTime = 20;
	/**
	 * Spans 64 blocks either way on x and z around the origin, and covers every y value.
	 */
	public static final AABB bb = new AABB(-64, Double.NEGATIVE_INFINITY,-64,64, Double.POSITIVE_INFINITY,64);
	private static final AABB ZERO_AABB = new AABB(0, 0, 0, 0, 0, 0);
	private static final EntityDataAccessor<Float> ROTATION_SPEED = SynchedEntityData.defineId(AuthorityArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> CIRCLE_SIZE = SynchedEntityData.defineId(AuthorityArcaneCircleEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Vec3> LOOK_VEC = SynchedEntityData.defineId(AuthorityArcaneCircleEntity.class, ModEntityDataSerializers.VEC3);
	private static final EntityDataAccessor<Float> DISTANCE = SynchedEntityData.defineId(AuthorityArcaneCircleEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Holds caster.getId(), the numeric entity id that tick resolves with level().getEntity; it
	 * stays 0 until a caster constructor sets it.
	 */
	public int casterUUID = 0;
	public static final String entityName = "authority_arcane_circle_entity";
	public AuthorityArcaneCircleEntity(EntityType entityEntityType, Level world) {
		super(entityEntityType, world);
	}
	public AuthorityArcaneCircleEntity(Level world){
		super(ModEntities.AUTHORITY.get(), world);
	}
	public AuthorityArcaneCircleEntity(Level world, LivingEntity caster){
		this(world);
		casterUUID = caster.getId();
	}

	public AuthorityArcaneCircleEntity(Level world, LivingEntity caster, float r, float g, float b, float alpha, float size){
		this(world);
		this.casterUUID = caster.getId();
		this.setColor(r,g,b,alpha, 1f, 1,1,1);
		angleForPlayer(caster);
		sizer(size);
	}

	/**
	 * @param caster living entity caster
	 * @param look the direction to face
	 * @param eyes the origin point of the circle
	 */
	public AuthorityArcaneCircleEntity(Level world, LivingEntity caster, Vec3 look, Vec3 eyes, float r, float g, float b, float alpha, float size){
		this(world);
		this.casterUUID = caster.getId();
		this.setColor(r,g,b,alpha, 1f, 1,1,1);
		angleForPlayer2(look,eyes);
		sizer(size);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// The parent's entries are defined first, then these four, each starting at zero.
		super.defineSynchedData(builder);
        builder.define(ROTATION_SPEED, 0.0f);
        builder.define(CIRCLE_SIZE, 0.0f);
        builder.define(DISTANCE, 0.0f);
        builder.define(LOOK_VEC, Vec3.ZERO);
	}
	@Override
	public void tick(){
		super.tick();
		setDeltaMovement(0,0,0);
		// Records the last tick's yaw for interpolation, shifted into 0..360 by adding 360 once
		// when negative, so -30 becomes 330.
		yRotO = getYRot();
		if(yRotO < 0.0F){
			yRotO += 360F;
		}
		// Turns by rotation-speed degrees each tick, then copies the stored yaw and pitch into the
		// entity's own rotation.
		this.setRotationYaw(getRotationYaw() + getRotationSpeed());
		this.setYRot(getRotationYaw());
		this.setXRot(getRotationPitch());
		this.setRot(this.getYRot(), this.getXRot());
		if (!level().isClientSide()) {
			// Looks the caster up by entity id on every tick; a caster not found in this level, or
			// no longer alive, ends the circle at once.
			Entity caster = level().getEntity(casterUUID);
			if(caster == null || !caster.isAlive())
				this.discard();
			if(this.getLife() >= AuthorityArcaneCircleEntity.loadUpTime)
				this.discard();
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public @Nullable AABB getBoundingBox() {
		return ZERO_AABB;
	}

	public void angleForPlayer(LivingEntity user){
		// Aims along the caster's current velocity, not its facing, and centres the circle on the
		// eye position.
		Vec3 vec = user.getDeltaMovement();
		vec = vec.normalize();
		this.setLookV(user.getDeltaMovement().normalize());
		Vec3 eyes = user.getEyePosition(1f);
		this.setPos(eyes.x,eyes.y,eyes.z);

		// Pitch comes from the vertical angle and roll from the horizontal heading. Moving along
		// +z gives theta 0 and theta2 0, so roll is 0 and pitch is 360 - 90 = 270.
		double theta = Math.asin(vec.y);
		theta = fromRad(theta);
		double theta2 = Math.atan2(vec.x, vec.z);
		theta2 = fromRad(theta2);
		this.setRotationRoll((float) theta2);
		this.setRotationPitch((float) (360 - (theta + 90)));
	}
	public void angleForPlayer2(Vec3 lookVec, Vec3 eyes){
		Vec3 vec = lookVec.normalize();
		this.setLookV(lookVec.normalize());
		this.setPos(eyes.x,eyes.y,eyes.z);

		double theta = Math.asin(vec.y);
		theta = fromRad(theta);
		double theta2 = Math.atan2(vec.x, vec.z);
		theta2 = fromRad(theta2);
		this.setRotationRoll((float) theta2);
		// Unlike angleForPlayer, this uses theta + 90, so a horizontal look gives pitch 90 and
		// looking straight up gives 180.
		this.setRotationPitch((float) (theta + 90));
	}

	public static float toRad(float deg){
		return deg * ((float) Math.PI / 180F);
	}
	public static double fromRad(double rad){
		// Multiplies by 180 / pi, so pi / 2 becomes 90 degrees.
		return rad * 57.2957795131;
	}
	public void sizer(float s){
		this.setCircleSize(s);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Missing tags fall back to 0, and a missing look vector falls back to the zero vector.
		setRotationSpeed(input.getFloatOr(TAG_ROTATION_SPEED, 0.0F));
		setCircleSize(input.getFloatOr(TAG_CIRCLE_SIZE, 0.0F));
		setDistance(input.getFloatOr(TAG_DISTANCE, 0.0F));

		this.setLookV(input.read(TAG_LOOK_VEC, Vec3.CODEC).orElse(Vec3.ZERO));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putFloat(TAG_ROTATION_SPEED, getRotationSpeed());
		output.putFloat(TAG_CIRCLE_SIZE, getCircleSize());
		output.putFloat(TAG_DISTANCE, this.getDistance());
		output.store(TAG_LOOK_VEC, Vec3.CODEC, this.getLookV());
	}

	public Vec3 rotateAroundOrigin(Vec3 pos, float pitch, float roll, float yaw){
		Vec3 rho = this.position();
		// Rotates pos about the circle's centre: about y by roll, then about x by pitch, then
		// about y by yaw. Vec3 rotations take radians, so degree angles need toRad first.
		return rho.add(pos.subtract(rho).yRot(roll).xRot(pitch).yRot(yaw));
	}

	@Override
	public float getRotationSpeed() {
		return this.entityData.get(ROTATION_SPEED);
	}

	@Override
	public void setRotationSpeed(float s) {
		this.entityData.set(ROTATION_SPEED, s);
	}

	@Override
	public float getCircleSize() {
		return this.entityData.get(CIRCLE_SIZE);
	}

	@Override
	public void setCircleSize(float s) {
		this.entityData.set(CIRCLE_SIZE, s);
	}

	public float getDistance(){
		return this.entityData.get(DISTANCE);
	}

	public void setDistance(float d){
		this.entityData.set(DISTANCE, d);
	}

	public Vec3 getLookV(){
		return this.entityData.get(LOOK_VEC);
	}
	public void setLookV(Vec3 v){
		// A null vector is ignored, and the previous look vector is kept.
		if(v != null)
			entityData.set(LOOK_VEC, v);
	}

}
