/*
 * Carries an identifier paired with an int duration, encoded as the identifier followed by a fixed
 * four-byte int.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CoolDownPayload(Identifier id, int duration) implements CustomPacketPayload {

    public static final Type<CoolDownPayload> TYPE = new Type<>(UltraFastPayloads.id("cool_down"));

    /**
     * The decoder reads the fields in the same order they are written, and the duration is copied
     * as-is, so zero or negative values reach the receiver unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CoolDownPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeIdentifier(payload.id());
                        buf.writeInt(payload.duration());
                    },
                    buf -> new CoolDownPayload(buf.readIdentifier(), buf.readInt())
            );

    @Override
    public Type<CoolDownPayload> type() {
        return TYPE;
    }
}
