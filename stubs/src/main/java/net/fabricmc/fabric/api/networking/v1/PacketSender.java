// Stand-in for Fabric's PacketSender: sends payloads back to the other side.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}
