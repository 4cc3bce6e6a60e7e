/*
 * Gives listeners the frame's DeltaTracker once a frame is fully drawn, through the Post subclass.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.client.DeltaTracker;

/** Fired around each rendered frame. */
public abstract class RenderFrameEvent extends Event {
    private final DeltaTracker deltaTracker;

    protected RenderFrameEvent(DeltaTracker deltaTracker) {
        this.deltaTracker = deltaTracker;
    }

    /**
     * Returns the tracker itself, not a float; listeners ask it for the partial tick.
     */
    public DeltaTracker getPartialTick() {
        return deltaTracker;
    }

    /** The frame has been fully rendered. */
    public static class Post extends RenderFrameEvent {
        public Post(DeltaTracker deltaTracker) {
            super(deltaTracker);
        }
    }
}
