/*
 * Gathers feature renderers with their renderer types in call order; the typed register method
 * makes each renderer handle the same node type as its type, which the wildcard entry list no
 * longer tracks.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

public class RegisterFeatureRenderersEvent extends Event {
    public record Entry<T extends SubmitNode>(
            FeatureRendererType<T> type,
            FeatureRenderer<T> renderer
    ) {}

    private final List<Entry<?>> entries = new ArrayList<>();

    public <T extends SubmitNode> void register(FeatureRendererType<T> type, FeatureRenderer<T> renderer) {
        entries.add(new Entry<>(type, renderer));
    }

    public List<Entry<?>> getEntries() {
        return entries;
    }
}
