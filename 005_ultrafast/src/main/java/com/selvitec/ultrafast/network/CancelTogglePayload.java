/*
 * Empty signal payload: it has no fields, so its meaning lies only in its type id, built from
 * "cancel_toggle_use".
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CancelTogglePayload() implements CustomPacketPayload {

    public static final Type<CancelTogglePayload> TYPE = new Type<>(UltraFastPayloads.id("cancel_toggle_use"));

    /**
     * The unit codec writes no bytes, and decoding returns this one shared instance for every
     * message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelTogglePayload> CODEC =
            StreamCodec.unit(new CancelTogglePayload());

    @Override
    public Type<CancelTogglePayload> type() {
        return TYPE;
    }
}
