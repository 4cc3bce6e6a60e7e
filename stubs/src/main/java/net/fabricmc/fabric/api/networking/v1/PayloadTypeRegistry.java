// Stand-in for Fabric's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound");

    private final String direction;
    private final Map<Identifier, CustomPacketPayload.TypeAndCodec<? super B, ?>> types = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (types.containsKey(type.id())) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered (" + direction + ")");
        }
        CustomPacketPayload.TypeAndCodec<? super B, T> entry = new CustomPacketPayload.TypeAndCodec<>(type, codec);
        types.put(type.id(), entry);
        return entry;
    }

    /**
     * The maximum size is ignored in this stub and this registers just as register does, unlike
     * Fabric, which lets such payloads be sent split over several packets.
     */
    public <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> registerLarge(
            CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec, int maxPacketSize) {
        return register(type, codec);
    }

    /** The codec registered for a payload type, or null. */
    public StreamCodec<? super B, ?> codecOf(Identifier id) {
        CustomPacketPayload.TypeAndCodec<? super B, ?> entry = types.get(id);
        return entry == null ? null : entry.codec();
    }
}
