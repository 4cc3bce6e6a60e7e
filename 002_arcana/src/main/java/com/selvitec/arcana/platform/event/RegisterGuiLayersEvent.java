package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.resources.Identifier;

/**
 * Collects additional {@link HudElement}s, each placed above another layer or, when {@code above} is null, above all layers.
 */
public class RegisterGuiLayersEvent extends Event {
    public record Entry(Identifier name, HudElement element, Identifier above) {}

    /**
     * Kept in registration order; duplicate names are not checked.
     */
    private final List<Entry> layers = new ArrayList<>();

    public void registerAboveAll(Identifier name, HudElement element) {
        layers.add(new Entry(name, element, null));
    }

    /**
     * Mind the argument order: the layer to sit above comes first here, while the record stores it
     * last.
     */
    public void registerAbove(Identifier other, Identifier name, HudElement element) {
        layers.add(new Entry(name, element, other));
    }

    public List<Entry> getLayers() {
        return layers;
    }
}
