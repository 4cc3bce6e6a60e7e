// Stand-in for Minecraft's ServerboundClientCommandPacket: the client asks the server for a new life after death.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet<Object> {
    /** What the client asks for. */
    public enum Action {
        PERFORM_RESPAWN
    }
}
