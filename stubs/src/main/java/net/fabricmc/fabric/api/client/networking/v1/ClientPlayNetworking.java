// Stand-in for Fabric's ClientPlayNetworking: client receivers of server payloads, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codecOf(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\"");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the client has a receiver for a server payload type. */
    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.hasReceiver(type.id());
    }

    public static boolean canSend(Identifier id) {
        return ServerPlayNetworking.hasReceiver(id);
    }

    /** Encodes the payload, decodes a copy, and hands it to the server's receiver at its next tick. */
    public static void send(CustomPacketPayload payload) {
        if (PayloadTypeRegistry.serverboundPlay().codecOf(payload.type().id()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered as serverbound");
        }
        CustomPacketPayload copy = SinglePlayerConnection.roundTrip(payload, PayloadTypeRegistry.serverboundPlay().codecOf(payload.type().id()));
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = client.getSingleplayerServer().getPlayerList().getPlayer(client.player.getUUID());
        SinglePlayerConnection.toServer(() -> ServerPlayNetworking.deliver(sender, copy));
    }

    /** The client side hands a server payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context(Minecraft.getInstance()));
        }
    }

    /** Receives one payload type on the client. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The client a payload arrived at. */
    public record Context(Minecraft client) {
        public LocalPlayer player() {
            return client.player;
        }

        public PacketSender responseSender() {
            return ClientPlayNetworking::send;
        }
    }
}
