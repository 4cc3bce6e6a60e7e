/*
 * Describes a sound to play: a kind, a sound identifier, a string key, a world position, a volume
 * and a pitch. The codec writes the enum ordinal, the identifier, a length-capped string, three
 * doubles and two floats, and reads them back in the same order.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public record SoundPayload(SoundPayload.SoundType kind, Identifier id, String key, Vec3 pos, float volume, float pitch)
        implements CustomPacketPayload {

    public static final Type<SoundPayload> TYPE = new Type<>(UltraFastPayloads.id("sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SoundPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeEnum(payload.kind());
                        buf.writeIdentifier(payload.id());
                        // Both sides cap the key at MAX_STRING, so an over-long key makes the
                        // writer throw and the reader reject the packet.
                        buf.writeUtf(payload.key(), UltraFastPayloads.MAX_STRING);
                        buf.writeDouble(payload.pos().x);
                        buf.writeDouble(payload.pos().y);
                        buf.writeDouble(payload.pos().z);
                        // Volume and pitch are four-byte floats passed through without range
                        // checks.
                        buf.writeFloat(payload.volume());
                        buf.writeFloat(payload.pitch());
                    },
                    buf -> new SoundPayload(
                            buf.readEnum(SoundType.class),
                            buf.readIdentifier(),
                            buf.readUtf(UltraFastPayloads.MAX_STRING),
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                            buf.readFloat(),
                            buf.readFloat()
                    )
            );

    @Override
    public Type<SoundPayload> type() {
        return TYPE;
    }

    /**
     * Sent by ordinal, so appending a constant keeps existing values stable, but reordering the
     * constants changes their meaning on the wire.
     */
    public enum SoundType {
        MELEE,
        THROWABLE
    }
}
