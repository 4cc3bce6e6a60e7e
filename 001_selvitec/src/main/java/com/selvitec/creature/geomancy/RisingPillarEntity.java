/*
 * A column of earth whose height and motion state live in synced data: the server changes them and
 * clients only read them. Each server tick adds RISE_SPEED or subtracts FALL_SPEED depending on
 * the state, removes the pillar once a fall reaches zero, and lifts whatever stands on the top by
 * the gain. Both sides then rebuild the box from the synced height. The caster constructor starts
 * the rise at once; outside callers switch states with stopRising and startFalling.
 */
package com.selvitec.creature.geomancy;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.effect.EarthEffectEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A column of earth that rises from the ground, carrying what stands on it, holds, and sinks
 * back when told to fall. Others can stand on it.
 */
public class RisingPillarEntity extends EarthEffectEntity {
    /** Blocks risen per tick. */
    public static final float RISE_SPEED = 0.5F;
    /** Blocks sunk per tick. */
    public static final float FALL_SPEED = 0.8F;

    /**
     * Synced height in blocks above the base; the server never stores a negative value.
     */
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(RisingPillarEntity.class, EntityDataSerializers.FLOAT);
    /** 0 holding, 1 rising, 2 falling. */
    private static final EntityDataAccessor<Byte> MOTION = SynchedEntityData.defineId(RisingPillarEntity.class, EntityDataSerializers.BYTE);

    /**
     * The heights from the last two ticks, shifted at the start of every tick on both sides.
     */
    public float prevHeight;
    public float prevPrevHeight;

    public RisingPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level) {
        super(type, level);
    }

    public RisingPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level, LivingEntity caster, BlockState block) {
        super(type, level, caster, block);
        startRising();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HEIGHT, 0F);
        builder.define(MOTION, (byte) 0);
    }

    /** Width of the column for each tier, in blocks. */
    public static int widthOf(Tier tier) {
        return switch (tier) {
            case NONE, SMALL -> 1;
            case MEDIUM -> 2;
            case LARGE -> 3;
            case HUGE -> 4;
        };
    }

    public float getHeight() {
        return entityData.get(HEIGHT);
    }

    public boolean isRising() {
        return entityData.get(MOTION) == 1;
    }

    public boolean isFalling() {
        return entityData.get(MOTION) == 2;
    }

    public void startRising() {
        entityData.set(MOTION, (byte) 1);
    }

    public void stopRising() {
        entityData.set(MOTION, (byte) 0);
    }

    public void startFalling() {
        entityData.set(MOTION, (byte) 2);
    }

    @Override
    public void tick() {
        super.tick();
        prevPrevHeight = prevHeight;
        prevHeight = getHeight();
        // Starts from last tick's height; on the client this is only the synced value.
        float height = prevHeight;
        if (!level().isClientSide()) {
            if (isRising()) height += RISE_SPEED;
            else if (isFalling()) height -= FALL_SPEED;
            // A falling pillar is removed once a step reaches zero or less, for example 1.0, then
            // 0.2, then -0.6. A holding pillar at height 0 stays.
            if (height <= 0 && isFalling()) {
                discard();
                return;
            }
            height = Math.max(0, height);
            // Positive only while rising, normally 0.5, so a falling pillar never carries riders
            // and just lets them drop.
            float lift = height - prevHeight;
            if (lift > 0) carry(lift);
            entityData.set(HEIGHT, height);
        }
        // Runs on both sides, so clients rebuild the box from the height they received.
        setBoundingBox(box(getHeight()));
    }

    /** Lifts everything standing on the top by the pillar's rise this tick. */
    private void carry(float lift) {
        // A slab as wide as the column, from 0.05 below the old top to 0.5 above it, picks up
        // whatever stands on the top.
        AABB top = box(prevHeight).setMinY(getY() + prevHeight - 0.05).setMaxY(getY() + prevHeight + 0.5);
        // Other earth-effect entities are excluded, so pillars and boulders are not moved by this
        // pillar.
        for (Entity rider : level().getEntities(this, top, e -> !(e instanceof EarthEffectEntity))) {
            // A rider slightly below the old top is first snapped up to it, then raised by the
            // lift. For example, with a top at 3.0, a rider at 2.97 and a lift of 0.5, the rider
            // ends at 3.5. Fall distance is cleared so being carried adds none.
            rider.setPos(rider.getX(), Math.max(rider.getY(), getY() + prevHeight) + lift, rider.getZ());
            rider.resetFallDistance();
        }
    }

    private AABB box(float height) {
        double half = widthOf(getTier()) / 2.0;
        // The height is floored at 0.01 so that a pillar at height 0 still has a thin, non-empty
        // box.
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + Math.max(height, 0.01), getZ() + half);
    }

    @Override
    protected AABB makeBoundingBox(net.minecraft.world.phys.Vec3 pos) {
        double half = widthOf(getTier()) / 2.0;
        // Same shape as box, but built at the given position for the parent's own box rebuilds.
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + Math.max(getHeight(), 0.01), pos.z + half);
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return true;
    }

    @Override
    protected void breakEffect() {
        CreatureEffects.get().pillarBreak(this);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(HEIGHT, input.getFloatOr("height", 0F));
        // The motion state is saved as an int and cast back to a byte; a missing key loads as
        // holding (0).
        entityData.set(MOTION, (byte) input.getIntOr("motion", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("height", getHeight());
        output.putInt("motion", entityData.get(MOTION));
    }
}
