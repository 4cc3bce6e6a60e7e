/*
 * A block thrown up for show that moves under its own simple physics each tick, on both client and
 * server. Each tick applies gravity and air drag, then damping while on the ground. The full
 * constructor sets block and lifetime as synced data, and both are saved and restored with the
 * same 40-tick default. It takes no damage, and only the server discards it once its duration has
 * passed.
 */
package com.selvitec.creature.effect;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A block thrown up for show: it tumbles and falls under gravity, places nothing and is gone
 * after its duration.
 */
public class FallingBlockEffectEntity extends Entity {
    /**
     * Synced so the client has the block to draw and the duration.
     */
    private static final EntityDataAccessor<BlockState> BLOCK = SynchedEntityData.defineId(FallingBlockEffectEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(FallingBlockEffectEntity.class, EntityDataSerializers.INT);

    public FallingBlockEffectEntity(EntityType<? extends FallingBlockEffectEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The values go into entity data here, so an entity built this way holds them before it is
     * added to a level.
     */
    public FallingBlockEffectEntity(EntityType<? extends FallingBlockEffectEntity> type, Level level, int duration, BlockState block) {
        this(type, level);
        entityData.set(DURATION, duration);
        entityData.set(BLOCK, block);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLOCK, Blocks.DIRT.defaultBlockState());
        // The defaults are dirt and 40 ticks, the same fallback used when a key is missing on
        // load.
        builder.define(DURATION, 40);
    }

    public BlockState getBlock() {
        return entityData.get(BLOCK);
    }

    public int getDuration() {
        return entityData.get(DURATION);
    }

    @Override
    public void tick() {
        super.tick();
        // Adds 0.08 of downward speed, then keeps 98% of the total. From rest, the first tick
        // gives a vertical speed of -0.08 × 0.98 = -0.0784.
        setDeltaMovement(getDeltaMovement().add(0, -0.08, 0).scale(0.98));
        // move applies block collision, so the block stops against the ground and walls instead of
        // passing through them.
        move(MoverType.SELF, getDeltaMovement());
        // On the ground, horizontal speed is cut to 70% each tick, and vertical speed is flipped
        // and cut to 30%.
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.7, -0.3, 0.7));
        // The default duration is 40, so the block is removed once tickCount passes 40.
        if (!level().isClientSide() && tickCount > getDuration()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.read("block", BlockState.CODEC).ifPresent(b -> entityData.set(BLOCK, b));
        // A missing duration reads as 40.
        entityData.set(DURATION, input.getIntOr("duration", 40));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("block", BlockState.CODEC, getBlock());
        output.putInt("duration", getDuration());
    }
}
