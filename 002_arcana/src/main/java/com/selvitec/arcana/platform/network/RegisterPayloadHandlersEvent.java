package com.selvitec.arcana.platform.network;

import com.selvitec.arcana.platform.event.Event;

/**
 * Event that collects payload registrations. {@link #commit()} installs the server
 * lifecycle tracking on {@link PacketDistributor} and commits the registrar.
 */
public final class RegisterPayloadHandlersEvent extends Event {

    /**
     * One registrar serves every modId, so all callers' registrations are committed together.
     */
    private final PayloadRegistrar registrar = new PayloadRegistrar();

    /** Returns the registrar for {@code modId} (any id — there is no per-mod scoping). */
    public PayloadRegistrar registrar(String modId) {
        return registrar;
    }

    /**
     * Player tracking is installed before the registrar's payload registrations are committed.
     */
    public void commit() {
        PacketDistributor.install();
        registrar.commit();
    }
}
