package com.selvitec.creature.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Puts a block somewhere for a while and then gives the spot back: the block that was there
 * returns once the time is up, unless something else has been put there meanwhile.
 */
public class TemporaryBlockEntity extends Entity {
    private BlockPos pos = BlockPos.ZERO;
    private BlockState placed;
    private BlockState original;
    private int duration;

    public TemporaryBlockEntity(EntityType<? extends TemporaryBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Places {@code state} at {@code pos} now (server side), for {@code duration} ticks. */
    public TemporaryBlockEntity(EntityType<? extends TemporaryBlockEntity> type, Level level, BlockPos pos,
                                BlockState state, int duration) {
        this(type, level);
        this.pos = pos.immutable();
        this.placed = state;
        this.duration = duration;
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (!level.isClientSide()) {
            original = level.getBlockState(pos);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount >= duration) {
            restore();
            discard();
        }
    }

    /** Gives the spot back, when it still holds what was placed. */
    protected void restore() {
        if (original != null && placed != null && level().getBlockState(pos) == placed) {
            level().setBlock(pos, original, Block.UPDATE_ALL);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        pos = input.read("pos", BlockPos.CODEC).orElse(BlockPos.ZERO);
        placed = input.read("placed", BlockState.CODEC).orElse(null);
        original = input.read("original", BlockState.CODEC).orElse(null);
        duration = input.getIntOr("duration", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("pos", BlockPos.CODEC, pos);
        if (placed != null) output.store("placed", BlockState.CODEC, placed);
        if (original != null) output.store("original", BlockState.CODEC, original);
        output.putInt("duration", duration);
    }
}
