package com.selvitec.arcana.platform.capabilities;

/**
 * A capability kind: a named identity that dispatchers compare by reference.
 */
public final class CapabilityKind {
    private final String name;

    /**
     * Package-private, so only the kinds declared in this package exist. There is no equals
     * override, so kinds match only by identity.
     */
    CapabilityKind(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name is used only for display, such as in error and log messages.
        return name;
    }
}
