package com.selvitec.arcana.platform.event;

/** An event that can be vetoed by one of its listeners. */
public interface ICancellableEvent
{
    boolean isCanceled();

    /**
     * Passing false undoes an earlier veto.
     */
    void setCanceled(boolean canceled);
}
