// Stand-in for Minecraft's Gui: the in-game overlay's state (chat, the text above the hotbar); nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    /** The HUD drawn over the world. */
    public final Hud hud = new Hud(this);
    private net.minecraft.client.gui.screens.Screen screen;

    /** The open screen, or null while playing. */
    public net.minecraft.client.gui.screens.Screen screen() {
        return screen;
    }

    /** Closes the open screen and opens another, laid out at the stand-in's 427 by 240 GUI size. */
    public void setScreen(net.minecraft.client.gui.screens.Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(427, 240);
        }
    }

    /** Shows text above the hotbar for three seconds. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** The text above the hotbar, or null once it has faded. */
    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick(boolean paused) {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }
}
