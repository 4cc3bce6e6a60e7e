/*
 * Carries a block position and an int color, encoded as the position packed into one long followed
 * by a four-byte int.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SplashParticlePayload(BlockPos pos, int color) implements CustomPacketPayload {

    public static final Type<SplashParticlePayload> TYPE = new Type<>(UltraFastPayloads.id("splash_particle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SplashParticlePayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBlockPos(payload.pos());
                        // The color travels as raw bits, so every bit of the int arrives
                        // unchanged, including the sign bit.
                        buf.writeInt(payload.color());
                    },
                    buf -> new SplashParticlePayload(buf.readBlockPos(), buf.readInt())
            );

    @Override
    public Type<SplashParticlePayload> type() {
        return TYPE;
    }
}
