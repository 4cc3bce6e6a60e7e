package com.selvitec.arcana.platform.event;

import com.selvitec.arcana.platform.config.ModConfig;

/** Tells a config holder that one of its specs has values to read. */
public class ModConfigEvent extends Event {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /** The spec's values were just read from the config file. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }
}
