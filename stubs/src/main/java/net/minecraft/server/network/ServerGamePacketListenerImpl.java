// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of the player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Ticks the player has spent off the ground in a row; nothing kicks for flying here. */
    public int aboveGroundTickCount;

    /**
     * Sends a packet to the client. The stand-in's client shares the server's world and inventory,
     * so there is nothing to carry over.
     */
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
    }

    /** Moves the player, as the server's teleport does. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.teleportTo(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
    }
}
