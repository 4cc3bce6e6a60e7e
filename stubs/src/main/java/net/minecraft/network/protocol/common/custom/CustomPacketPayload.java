// Stand-in for Minecraft's CustomPacketPayload: a mod's network message, named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        return new Type<>(Identifier.withDefaultNamespace(id));
    }

    /** The id of a payload kind. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** A payload kind with its codec. */
    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }

    /** A payload codec from the payload's own write method and a reader. */
    static <B extends io.netty.buffer.ByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(
            net.minecraft.network.codec.StreamMemberEncoder<B, T> encoder, net.minecraft.network.codec.StreamDecoder<B, T> decoder) {
        return StreamCodec.of((buf, value) -> encoder.encode(value, buf), decoder);
    }
}
