package com.selvitec.arcana.platform.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Shared payload-handler callback: receives the decoded payload and its context.
 */
@FunctionalInterface
public interface PayloadHandler<T extends CustomPacketPayload> {
    /**
     * Called with the decoded payload; T fixes which payload type this handler accepts.
     */
    void handle(T payload, IPayloadContext context);
}
