package com.selvitec.blade.event;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.dedicated.DedicatedServer;

/**
 * Forces the dedicated server's {@code allow-flight} setting to {@code true}
 * on every start.
 */
public final class AllowFlightOverwrite {

    private AllowFlightOverwrite() {}

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Only dedicated servers are changed. The integrated server is left as is.
            if (server instanceof DedicatedServer dedicated) {
                dedicated.setAllowFlight(true);
            }
        });
    }
}
