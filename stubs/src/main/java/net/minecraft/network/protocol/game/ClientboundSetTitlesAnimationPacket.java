// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket: how long titles fade in, stay and fade out, in ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}
