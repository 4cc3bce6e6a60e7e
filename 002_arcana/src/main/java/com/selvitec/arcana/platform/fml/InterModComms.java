package com.selvitec.arcana.platform.fml;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Forge InterMod Comms — cross-mod messaging.
 *
 * <p>These are no-ops: nothing is sent and no messages are ever received.
 */
public final class InterModComms {

    private InterModComms() {
    }

    /**
     * Messages are dropped; the arguments are neither read nor kept.
     */
    public static void sendTo(String modId, String method, Object... args) {
        // No IMC outside Forge.
    }

    /**
     * Always empty, so the mapper is never called.
     */
    public static <T> Stream<T> getMessages(String modId, Function<Object, T> mapper) {
        return Stream.empty();
    }
}
