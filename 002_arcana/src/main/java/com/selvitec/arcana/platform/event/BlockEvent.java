/*
 * Holds a block-placement event nested in BlockEvent. The nested type extends Event directly, not
 * BlockEvent, and only carries the level, position, placed state and placing entity for listeners.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEvent extends Event {
    public static class EntityPlaceEvent extends Event {
        private Level level;
        private BlockPos pos;
        private BlockState placed;
        private Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, Entity entity) {
            this.level = level;
            this.pos = pos;
            this.placed = placed;
            this.entity = entity;
        }

        public Level getLevel() { return level; }
        public BlockPos getPos() { return pos; }
        public BlockState getPlacedBlock() { return placed; }
        /**
         * Returns the same value as getPlacedBlock, since both accessors read the one placed
         * field.
         */
        public BlockState getState() { return placed; }
        public Entity getEntity() { return entity; }
    }
}
