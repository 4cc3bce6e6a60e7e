package com.selvitec.arcana.platform.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Something an item can be asked whether it does, such as blocking like a shield. One instance per
 * name, so abilities are compared by identity.
 */
public final class ItemAbility {
    private static final Map<String, ItemAbility> ABILITIES = new ConcurrentHashMap<>();

    private final String name;

    private ItemAbility(String name) {
        this.name = name;
    }

    /** The ability with this name, created the first time it is asked for. */
    public static ItemAbility get(String name) {
        return ABILITIES.computeIfAbsent(name, ItemAbility::new);
    }

    public String name() {
        return name;
    }
}
