package com.selvitec.arcana.platform.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

/**
 * Runs a payload handler on the game's main thread. A server-bound payload is handed to the
 * server's task queue when it arrives on another thread (the server runs it at once when already
 * on its own thread); a client-bound one runs as it comes, since Fabric calls client receivers on
 * the client thread.
 */
public final class MainThreadPayloadHandler<T extends CustomPacketPayload> implements IPayloadHandler<T> {
    private final IPayloadHandler<T> handler;

    public MainThreadPayloadHandler(IPayloadHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void handle(T payload, IPayloadContext context) {
        MinecraftServer server = context.player() == null ? null : context.player().level().getServer();
        if (server != null) {
            server.execute(() -> handler.handle(payload, context));
        } else {
            handler.handle(payload, context);
        }
    }
}
