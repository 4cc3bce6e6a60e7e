/*
 * Shared base for arcane circle entities. It routes Entity's synced-data, load and save hooks to
 * the IArcaneCircleEntity default methods defineSync, read and add. After the normal entity tick
 * it raises the life counter by one on each server tick, and it reports every damage attempt as
 * not taken.
 */
package com.selvitec.arcana.entity.arcane_circle;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractArcaneCircleEntity extends Entity implements IArcaneCircleEntity {
	public AbstractArcaneCircleEntity(EntityType<?> entityType, Level level) {
		super(entityType, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		IArcaneCircleEntity.super.defineSync(builder);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		IArcaneCircleEntity.super.read(input);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		IArcaneCircleEntity.super.add(output);
	}
	@Override
	public void tick(){
		super.tick();
		// Counting only on the server gives one life value that subclasses, such as the authority
		// circle, compare against their lifetime.
		if(!level().isClientSide()) {
			this.setLife(this.getLife() + 1);
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
		return false;
	}
}
