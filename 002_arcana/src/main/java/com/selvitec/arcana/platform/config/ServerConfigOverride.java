package com.selvitec.arcana.platform.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Server-authoritative config override. */
public final class ServerConfigOverride {
    /**
     * Keyed by handle identity, since ConfigValue does not override equals or hashCode.
     */
    private static final Map<ModConfigSpec.ConfigValue<?>, Object> VALUES = new ConcurrentHashMap<>();

    private ServerConfigOverride() {
    }

    public static <T> void install(final ModConfigSpec.ConfigValue<T> value, final T serverValue) {
        // A null serverValue throws, because ConcurrentHashMap refuses null values.
        VALUES.put(value, serverValue);
    }

    /** Drop every pushed override. */
    public static void clear() {
        VALUES.clear();
    }

    /** Null if no override was pushed for this value. */
    static Object lookup(final ModConfigSpec.ConfigValue<?> value) {
        return VALUES.isEmpty() ? null : VALUES.get(value);
    }
}
