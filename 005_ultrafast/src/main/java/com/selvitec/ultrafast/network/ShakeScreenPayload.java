/*
 * Carries three double shake parameters plus a position, written as six raw doubles in field order
 * for a fixed 48-byte body.
 */
package com.selvitec.ultrafast.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record ShakeScreenPayload(double time, double radius, double amplitude, Vec3 position) implements CustomPacketPayload {

    public static final Type<ShakeScreenPayload> TYPE = new Type<>(UltraFastPayloads.id("shake_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShakeScreenPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // Values are sent unchecked, so zero or negative time, radius or amplitude
                        // arrive exactly as given.
                        buf.writeDouble(payload.time());
                        buf.writeDouble(payload.radius());
                        buf.writeDouble(payload.amplitude());
                        buf.writeDouble(payload.position().x);
                        buf.writeDouble(payload.position().y);
                        buf.writeDouble(payload.position().z);
                    },
                    buf -> new ShakeScreenPayload(
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())
                    )
            );

    @Override
    public Type<ShakeScreenPayload> type() {
        return TYPE;
    }
}
