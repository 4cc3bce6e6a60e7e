package com.selvitec.avatar.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sent by the uploader to be stored on the server, on its own channel. */
public final class AvatarUpload {

    /**
     * The payload and what it carries: the permission category it declares first, then the
     * avatar bytes, length-prefixed.
     */
    public record Payload(int category, byte[] avatar) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.category());
                    buf.writeVarInt(payload.avatar().length);
                    buf.writeBytes(payload.avatar());
                },
                buf -> {
                    int category = buf.readVarInt();
                    int length = buf.readVarInt();
                    if (length < 0 || length > MAX_PAYLOAD_BYTES)
                        throw new IllegalArgumentException(
                                "avatar payload of " + length + " bytes is not read");
                    byte[] avatar = new byte[length];
                    buf.readBytes(avatar);
                    return new Payload(category, avatar);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static int sizeLimit() {
            return 262144;
        }
    }

    /** The custom-payload id the codec is registered under. */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("selvitec", "avatar/upload");

    /** The packet type of the upload payload. */
    public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(ID);

    /** The largest avatar length the codec will read. */
    public static final int MAX_PAYLOAD_BYTES = 4194304;

    private AvatarUpload() {}
}
