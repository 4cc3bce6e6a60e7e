package com.selvitec.arcana.platform.event;

/**
 * Listener priority — which listeners run first when several subscribe to the same event.
 * Listeners run from {@link #HIGHEST} to {@link #LOWEST}.
 *
 * If two listeners share a priority, the earlier-registered one runs first. Cancellable events
 * skip listeners that don't declare {@code receiveCanceled} once cancellation has happened.
 */
public enum EventPriority
{
    /**
     * Declaration order is run order: the bus sorts by ordinal, so reordering these constants
     * changes dispatch.
     */
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
