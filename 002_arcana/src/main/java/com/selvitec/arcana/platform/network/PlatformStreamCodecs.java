package com.selvitec.arcana.platform.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Stream-codec combinators that vanilla does not ship.
 */
public final class PlatformStreamCodecs {

    private PlatformStreamCodecs() {}

    /**
     * Encodes an enum by ordinal, as a var-int. Ordinal encoding changes the wire format
     * when constants are reordered.
     */
    public static <B extends ByteBuf, E extends Enum<E>> StreamCodec<B, E> enumCodec(Class<E> type) {
        // Constants are captured once, in ordinal order, so index equals ordinal.
        E[] constants = type.getEnumConstants();
        return new StreamCodec<>() {
            @Override
            public E decode(B buffer) {
                // A decoded value outside 0..constants.length-1 throws
                // ArrayIndexOutOfBoundsException. For example, 3 fails for a two-constant enum.
                return constants[ByteBufCodecs.VAR_INT.decode(buffer)];
            }

            @Override
            public void encode(B buffer, E value) {
                ByteBufCodecs.VAR_INT.encode(buffer, value.ordinal());
            }
        };
    }
}
