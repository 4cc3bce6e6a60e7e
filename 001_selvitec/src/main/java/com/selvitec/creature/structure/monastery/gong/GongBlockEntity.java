package com.selvitec.creature.structure.monastery.gong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Swing state of a gong. {@link #onHit} starts or restarts the shaking and sends a
 * block event; {@link #triggerEvent} applies that event; {@link #tick} advances the
 * counter and stops the shaking once it is done.
 */
public class GongBlockEntity extends BlockEntity {
    /** blockEvent id sent by {@link #onHit} to start the ring. */
    public static final int RING_EVENT = 1;

    public int ticks;
    public boolean shaking;
    public Direction clickDirection;
    public final Direction facing;

    public GongBlockEntity(BlockPos pos, BlockState state) {
        super(MonasteryGongs.GONG_BLOCK_ENTITY, pos, state);
        this.facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == RING_EVENT) {
            // param is the side sent by onHit as its 3D data value.
            this.clickDirection = Direction.from3DDataValue(param);
            // Restarts from zero even if onHit already did so locally, so every receiver starts
            // the swing at the same point.
            this.ticks = 0;
            this.shaking = true;
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /**
     * Advance the shaking counter; once it reaches {@code 148} the shaking stops and
     * the counter is reset.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, GongBlockEntity gong) {
        // The counter moves only while shaking. After 148 ticks (about 7.4 seconds at 20 ticks per
        // second) the swing ends. Idle gongs stay at 0.
        if (gong.shaking) gong.ticks++;
        if (gong.ticks >= 148) {
            gong.shaking = false;
            gong.ticks = 0;
        }
    }

    /**
     * Ring the gong from the given side: restarts the shaking if it is already running
     * and broadcasts {@link #RING_EVENT} with the side.
     */
    public void onHit(Direction direction) {
        BlockPos pos = this.getBlockPos();
        this.clickDirection = direction;
        // A new hit while swinging restarts the swing instead of adding to it.
        if (this.shaking) {
            this.ticks = 0;
        } else {
            this.shaking = true;
        }
        // Needs the entity to be placed in a level. The event runs triggerEvent, which also sets
        // clickDirection, ticks and shaking.
        this.level.blockEvent(pos, this.getBlockState().getBlock(), RING_EVENT, direction.get3DDataValue());
    }
}
