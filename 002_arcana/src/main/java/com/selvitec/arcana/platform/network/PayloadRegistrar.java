package com.selvitec.arcana.platform.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Collects play payloads with their codec, direction and handler. {@link #commit()} hands them to
 * Fabric: every type to its payload type registry, server-bound handlers to the server's
 * receivers, and client-bound handlers to {@link #CLIENT_RECEIVERS}, which the client init
 * registers on its side.
 */
public final class PayloadRegistrar {

    /** A client-bound payload type with the handler its receiver runs. */
    public record ClientReceiver<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, PayloadHandler<T> handler) {
    }

    /** A payload waiting for commit, with the direction it travels in. */
    private record Pending<T extends CustomPacketPayload>(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, PayloadHandler<T> handler) {
        void commit() {
            if (toServer) {
                PayloadTypeRegistry.serverboundPlay().register(type, codec);
                ServerPlayNetworking.registerGlobalReceiver(type,
                        (payload, context) -> handler.handle(payload, context::player));
            } else {
                PayloadTypeRegistry.clientboundPlay().register(type, codec);
                CLIENT_RECEIVERS.add(new ClientReceiver<>(type, handler));
            }
        }
    }

    /**
     * Filled by commit during the main init, which runs before the client init reads it; empty on
     * a dedicated server's client side, where nothing reads it.
     */
    public static final List<ClientReceiver<?>> CLIENT_RECEIVERS = new ArrayList<>();

    private final List<Pending<?>> pending = new ArrayList<>();

    /** A payload that clients send and the server handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, PayloadHandler<T> handler) {
        pending.add(new Pending<>(true, type, codec, handler));
        return this;
    }

    /** A payload that the server sends and clients handle. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, PayloadHandler<T> handler) {
        pending.add(new Pending<>(false, type, codec, handler));
        return this;
    }

    /** Registers everything collected so far, in the order it was added. */
    public void commit() {
        for (Pending<?> p : pending) {
            p.commit();
        }
        pending.clear();
    }
}
