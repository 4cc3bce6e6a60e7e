package com.selvitec.arcana.platform.event;

import net.minecraft.world.level.Level;

/** Fired around each tick of a level, on the side that ticks it. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Before the level ticks its blocks and entities. */
    public static class Pre extends LevelTickEvent {
        public Pre(Level level) {
            super(level);
        }
    }

    /** After the level ticked its blocks and entities. */
    public static class Post extends LevelTickEvent {
        public Post(Level level) {
            super(level);
        }
    }
}
