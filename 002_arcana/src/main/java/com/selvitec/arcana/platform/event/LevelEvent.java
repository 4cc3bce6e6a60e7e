/*
 * Level lifecycle events; Unload extends LevelEvent so a LevelEvent listener also receives it, and
 * it carries the unloading level as a LevelAccessor.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.level.LevelAccessor;

/** Level-lifecycle events. */
public class LevelEvent extends Event
{
    /** Fired when a level is unloaded. */
    public static class Unload extends LevelEvent
    {
        private final LevelAccessor level;

        public Unload(LevelAccessor level)
        {
            this.level = level;
        }

        public LevelAccessor getLevel()
        {
            return level;
        }
    }
}
