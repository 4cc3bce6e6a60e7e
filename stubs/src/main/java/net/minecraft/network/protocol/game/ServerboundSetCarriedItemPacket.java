// Stand-in for Minecraft's ServerboundSetCarriedItemPacket: tells the server which hotbar slot the client selected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSetCarriedItemPacket(int slot) implements Packet<Object> {
    public int getSlot() {
        return slot;
    }
}
