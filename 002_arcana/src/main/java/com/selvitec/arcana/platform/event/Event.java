package com.selvitec.arcana.platform.event;

/**
 * Base of every event posted on an {@link IEventBus}: carries the canceled flag that the bus
 * checks before each listener.
 */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Not refused for events whose {@link #isCancelable()} is false: several interaction events
     * are vetoed through this without declaring themselves cancelable, and the relays read the
     * flag back from post.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /** Whether this kind of event is meant to be vetoed; events that are override this. */
    public boolean isCancelable() {
        return this instanceof ICancellableEvent;
    }
}
