// Stand-in for Fabric's ServerPlayNetworking: server receivers of client payloads, and sending to the client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codecOf(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\"");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the server has a receiver for a client payload type. */
    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    /** Whether the player's client listens for this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type.id());
    }

    /** Encodes the payload, decodes a copy, and hands it to the player's client receiver at its next tick. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<?, ?> codec = PayloadTypeRegistry.clientboundPlay().codecOf(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered as clientbound");
        }
        CustomPacketPayload copy = SinglePlayerConnection.roundTrip(payload, PayloadTypeRegistry.clientboundPlay().codecOf(payload.type().id()));
        SinglePlayerConnection.toClient(player, () -> ClientPlayNetworking.deliver(copy));
    }

    /** The server side hands a client payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null && !player.isRemoved()) {
            handler.receive(payload, new Context(player));
        }
    }

    /** Receives one payload type on the server. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Who sent a payload and where it arrived. */
    public record Context(ServerPlayer player) {
        public MinecraftServer server() {
            return player.getServer();
        }

        public PacketSender responseSender() {
            return payload -> send(player, payload);
        }
    }
}
