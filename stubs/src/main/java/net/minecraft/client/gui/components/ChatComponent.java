// Stand-in for Minecraft's ChatComponent: the chat lines the player received, kept in order for reading back.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    /** Every line received so far, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }

    public void clearMessages(boolean clearSentHistory) {
        messages.clear();
    }
}
