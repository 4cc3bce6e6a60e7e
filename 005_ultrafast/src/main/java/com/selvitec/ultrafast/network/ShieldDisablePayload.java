/*
 * Empty signal payload: with no fields, only its type id, built from "shield_disable", tells
 * receivers what happened.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShieldDisablePayload() implements CustomPacketPayload {

    public static final Type<ShieldDisablePayload> TYPE = new Type<>(UltraFastPayloads.id("shield_disable"));

    /**
     * The unit codec writes no bytes, and decoding returns this one shared instance for every
     * message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldDisablePayload> CODEC =
            StreamCodec.unit(new ShieldDisablePayload());

    @Override
    public Type<ShieldDisablePayload> type() {
        return TYPE;
    }
}
