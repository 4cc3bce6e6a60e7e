// Stand-in for Minecraft's ClientGamePacketListener: the client end that game packets are addressed to.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
