// Stand-in for Minecraft's Connection: the network link between client and server (one process here).
package net.minecraft.network;

public class Connection {
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
    }

    public boolean isConnected() {
        return true;
    }
}
