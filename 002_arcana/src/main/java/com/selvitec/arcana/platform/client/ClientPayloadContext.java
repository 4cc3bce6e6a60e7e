/*
 * Wraps a Fabric client networking context so payload handlers written against IPayloadContext can
 * get the player without using Fabric types.
 */
package com.selvitec.arcana.platform.client;

import com.selvitec.arcana.platform.network.IPayloadContext;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.entity.player.Player;

/** Adapts a Fabric {@link ClientPlayNetworking.Context} to {@link IPayloadContext}. */
final class ClientPayloadContext implements IPayloadContext {
    private final ClientPlayNetworking.Context context;

    ClientPayloadContext(ClientPlayNetworking.Context context) {
        this.context = context;
    }

    @Override
    public Player player() {
        // Returns the player straight from the wrapped Fabric context.
        return context.player();
    }
}
