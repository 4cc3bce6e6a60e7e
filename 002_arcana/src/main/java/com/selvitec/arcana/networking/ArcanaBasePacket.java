/*
 * A payload class with no fields whose type() returns null rather than one of the registered
 * Types.
 */
package com.selvitec.arcana.networking;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ArcanaBasePacket implements CustomPacketPayload {
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return null;
    }
}
