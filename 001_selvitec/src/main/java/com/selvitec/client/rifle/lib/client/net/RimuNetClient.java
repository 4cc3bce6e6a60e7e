package com.selvitec.client.rifle.lib.client.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The rifle client's side of its payloads: receivers for what the server sends, and sending to the server. */
public final class RimuNetClient {
    private RimuNetClient() {
    }

    /** Handles every payload of this type the server sends; the handler runs on the network thread. */
    public static <T extends CustomPacketPayload> void receive(CustomPacketPayload.Type<T> type,
            ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        ClientPlayNetworking.registerGlobalReceiver(type, handler);
    }

    /** Sends when the server reads this channel, so a server without the mod never gets it. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (ClientPlayNetworking.canSend(payload.type())) ClientPlayNetworking.send(payload);
    }
}
