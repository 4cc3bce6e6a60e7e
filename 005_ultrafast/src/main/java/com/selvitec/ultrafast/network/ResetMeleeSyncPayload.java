/*
 * Empty marker payload: the record carries nothing, so only its type id, built from
 * "reset_melee_sync", gives it meaning.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ResetMeleeSyncPayload() implements CustomPacketPayload {

    public static final Type<ResetMeleeSyncPayload> TYPE = new Type<>(UltraFastPayloads.id("reset_melee_sync"));

    /**
     * The unit codec writes no bytes, and decoding returns this one shared instance for every
     * message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResetMeleeSyncPayload> CODEC =
            StreamCodec.unit(new ResetMeleeSyncPayload());

    @Override
    public Type<ResetMeleeSyncPayload> type() {
        return TYPE;
    }
}
