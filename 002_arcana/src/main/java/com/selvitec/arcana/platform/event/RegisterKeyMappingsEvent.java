package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Collects key mappings; the client init hands each to Fabric after the post. */
public class RegisterKeyMappingsEvent extends Event {
    /**
     * Kept in registration order, the order the controls screen lists them in.
     */
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    public List<KeyMapping> getMappings() {
        return mappings;
    }
}
