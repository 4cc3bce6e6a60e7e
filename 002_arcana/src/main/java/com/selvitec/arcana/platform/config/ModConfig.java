/*
 * Wraps one config spec for retrieval through getSpec, and names the client, common and server
 * config kinds.
 */
package com.selvitec.arcana.platform.config;

public final class ModConfig {
    private final ModConfigSpec spec;

    public ModConfig(final ModConfigSpec spec) {
        this.spec = spec;
    }

    public ModConfigSpec getSpec() {
        return this.spec;
    }

    public enum Type {
        CLIENT,
        COMMON,
        SERVER
    }
}
