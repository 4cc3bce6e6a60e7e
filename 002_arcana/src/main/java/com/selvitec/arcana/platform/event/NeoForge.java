/*
 * Exposes the game event bus through a class that cannot be instantiated.
 */
package com.selvitec.arcana.platform.event;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = GameEventBus.EVENT_BUS;

    private NeoForge() {}
}
