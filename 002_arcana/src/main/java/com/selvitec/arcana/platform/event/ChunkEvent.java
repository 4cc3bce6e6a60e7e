/*
 * Carries chunk load and unload notifications. Both nested types extend Event directly and only
 * hold the chunk and its level.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends Event {
    public static class Load extends Event {
        private ChunkAccess chunk;
        private boolean newChunk;
        private Level level;

        public Load(ChunkAccess chunk, boolean newChunk) {
            this.chunk = chunk;
            this.newChunk = newChunk;
            // Only a LevelChunk can report its level, so any other chunk leaves level null unless
            // the three-argument constructor supplies one.
            this.level = chunk instanceof LevelChunk lc ? lc.getLevel() : null;
        }

        public Load(net.minecraft.world.level.Level level, ChunkAccess chunk, boolean newChunk) {
            this(chunk, newChunk);
            // Overwrites the level derived by the two-argument constructor, so an explicit level
            // always wins, even a null one.
            this.level = level;
        }

        public Level getLevel() { return level; }
        public ChunkAccess getChunk() { return chunk; }
        public boolean isNewChunk() { return newChunk; }
    }

    public static class Unload extends Event {
        private LevelAccessor level;
        private ChunkAccess chunk;

        public Unload(LevelAccessor level, ChunkAccess chunk) {
            this.level = level;
            this.chunk = chunk;
        }

        public LevelAccessor getLevel() { return level; }
        public ChunkAccess getChunk() { return chunk; }
    }
}
