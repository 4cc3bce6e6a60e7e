/*
 * Wire form of a player's combo path: the player's UUID as two longs, then the path string written
 * by writeUtf. BladeNetwork.broadcastMotion fills it from ComboState.getPath and sends it to
 * nearby players.
 */
package com.selvitec.blade.network;

import com.selvitec.SelvitecMaxMod;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A player's current combo path, broadcast to players nearby.
 */
public record MotionBroadcastPayload(UUID playerId, String combo) implements CustomPacketPayload {
    public static final Type<MotionBroadcastPayload> TYPE = new Type<>(SelvitecMaxMod.id("motion_broadcast"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MotionBroadcastPayload> CODEC =
            CustomPacketPayload.codec(MotionBroadcastPayload::write, MotionBroadcastPayload::read);

    private static MotionBroadcastPayload read(RegistryFriendlyByteBuf buf) {
        // The UUID is read into a local first so it is consumed before the string, matching the
        // order used in write.
        UUID id = buf.readUUID();
        return new MotionBroadcastPayload(id, buf.readUtf());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(playerId);
        buf.writeUtf(combo);
    }

    @Override
    public Type<MotionBroadcastPayload> type() {
        return TYPE;
    }

}
