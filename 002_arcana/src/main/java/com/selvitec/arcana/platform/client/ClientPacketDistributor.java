/*
 * Sends serverbound payloads through Fabric's client networking, one at a time and in argument
 * order.
 */
package com.selvitec.arcana.platform.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends serverbound payloads through Fabric's client networking. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * The first payload is a required parameter, so each call sends at least one payload.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPlayNetworking.send(payload);
        for (CustomPacketPayload p : payloads) ClientPlayNetworking.send(p);
    }
}
