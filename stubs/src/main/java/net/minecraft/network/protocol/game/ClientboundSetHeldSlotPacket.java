// Stand-in for Minecraft's ClientboundSetHeldSlotPacket: tells the client which hotbar slot is selected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetHeldSlotPacket(int slot) implements Packet<Object> {
}
