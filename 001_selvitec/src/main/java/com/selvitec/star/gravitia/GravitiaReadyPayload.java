/*
 * Carries the Gravitia ready signal as a custom packet with no content.
 */
package com.selvitec.star.gravitia;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Empty marker payload for the Gravitia ready signal. */
public record GravitiaReadyPayload() implements CustomPacketPayload {

    public static final Type<GravitiaReadyPayload> TYPE =
            new Type<>(SelvitecMaxMod.id("gravitia_ready"));
    /**
     * The unit codec writes no bytes and decodes every packet to one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GravitiaReadyPayload> CODEC =
            StreamCodec.unit(new GravitiaReadyPayload());

    @Override
    public Type<GravitiaReadyPayload> type() { return TYPE; }
}
