package com.selvitec.arcana.platform.event;

/** The single event bus for the game. */
public final class GameEventBus
{
    /**
     * Both hook classes post here, so listeners must register on this instance.
     */
    public static final IEventBus EVENT_BUS = new IEventBus();

    private GameEventBus() {}
}
