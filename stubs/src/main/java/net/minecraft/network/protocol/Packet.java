// Stand-in for Minecraft's Packet: a message over the connection; in the single-player stand-in the two sides share state.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
