/*
 * Exposes vanilla HUD layer names as aliases of Fabric's vanilla HUD element ids, so code can
 * refer to vanilla layers by these names.
 */
package com.selvitec.arcana.platform.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.resources.Identifier;

/** Names for vanilla HUD layers, mapped onto Fabric's vanilla HUD element ids. */
public final class VanillaGuiLayers {
    public static final Identifier CONTEXTUAL_INFO_BAR = VanillaHudElements.INFO_BAR;
    /**
     * Resolves to the same id as the info bar above, so the two names are interchangeable.
     */
    public static final Identifier CONTEXTUAL_INFO_BAR_BACKGROUND = VanillaHudElements.INFO_BAR;
    public static final Identifier EFFECTS = VanillaHudElements.MOB_EFFECTS;
    public static final Identifier EXPERIENCE_LEVEL = VanillaHudElements.EXPERIENCE_LEVEL;

    private VanillaGuiLayers() {
    }
}
