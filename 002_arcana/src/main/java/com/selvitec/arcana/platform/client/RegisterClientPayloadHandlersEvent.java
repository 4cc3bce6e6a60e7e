/*
 * Collects client payload receivers as deferred actions and hands them to Fabric only when commit
 * runs. Each receiver wraps the Fabric context in a ClientPayloadContext before calling the
 * handler.
 */
package com.selvitec.arcana.platform.client;

import com.selvitec.arcana.platform.network.PayloadHandler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Records client payload handlers via {@link #register}; {@link #commit()}
 * registers every recorded handler with Fabric's client networking.
 */
public final class RegisterClientPayloadHandlersEvent {
    private final List<Runnable> pending = new ArrayList<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, PayloadHandler<T> handler) {
        // Only a Runnable is stored here, so nothing is registered with Fabric until commit.
        pending.add(() -> ClientPlayNetworking.registerGlobalReceiver(type,
                (payload, context) -> handler.handle(payload, new ClientPayloadContext(context))));
    }

    public void commit() {
        // Runs in registration order, and the list is not cleared, so a second commit repeats
        // every registration.
        for (Runnable r : pending) r.run();
    }
}
