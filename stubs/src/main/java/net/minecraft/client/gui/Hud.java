// Stand-in for Minecraft's in-game HUD: whether it is hidden (F1), and the text above the hotbar, which the Gui keeps.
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

    public void setOverlayMessage(Component message, boolean animateColor) {
        gui.setOverlayMessage(message, animateColor);
    }
}
