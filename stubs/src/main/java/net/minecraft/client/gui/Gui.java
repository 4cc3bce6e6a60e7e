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
