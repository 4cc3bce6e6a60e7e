package com.selvitec.arcana.platform.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;

/** An explosion in a level. */
public abstract class ExplosionEvent extends Event {
    private final Level level;
    /** The explosion itself is not kept: listeners work on the level and the hit lists. */
    protected ExplosionEvent(Level level, ServerExplosion explosion) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Before anything is destroyed. Cancelable: a veto stops the explosion. */
    public static class Start extends ExplosionEvent {
        public Start(Level level, ServerExplosion explosion) {
            super(level, explosion);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /**
     * The blocks and entities about to be hit are known. The lists are the explosion's own, so
     * removing from them spares what is removed.
     */
    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entities;
        private final List<BlockPos> blocks;

        public Detonate(Level level, ServerExplosion explosion, List<Entity> entities, List<BlockPos> blocks) {
            super(level, explosion);
            this.entities = entities;
            this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return blocks;
        }

        public List<Entity> getAffectedEntities() {
            return entities;
        }
    }
}
