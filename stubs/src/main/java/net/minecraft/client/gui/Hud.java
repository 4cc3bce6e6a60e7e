// Stand-in for Minecraft's in-game HUD: whether it is hidden (F1), the text above the hotbar, which the Gui keeps, and the mods' HUD elements drawn each frame.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    private final Gui gui;
    private boolean hidden;

    public Hud(Gui gui) {
        this.gui = gui;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Draws the HUD of a frame: the elements registered through Fabric's HudElementRegistry, in their order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker deltaTracker) {
        net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.drawHud(graphics, deltaTracker);
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        gui.setOverlayMessage(message, animateColor);
    }
}
