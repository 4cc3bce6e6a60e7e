package com.selvitec.arcana.platform.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A HUD render callback usable as a Fabric {@link HudElement}; extracting the
 * element's render state delegates to {@link #render}.
 */
@FunctionalInterface
public interface GuiLayer extends HudElement {
    void render(GuiGraphicsExtractor graphics, DeltaTracker delta);

    /**
     * Bridges Fabric's render-state extraction to render, so a lambda with render's signature
     * works as a HUD element.
     */
    @Override
    default void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        render(graphics, delta);
    }
}
