/*
 * Sets up the server side of avatar networking: permission levels, avatar bundle uploads and
 * deliveries, and short pings between players. register registers each payload type and then its
 * receiver, and marks the class as registered at the end. Accepted uploads go to nearby players,
 * permission grants go to every player, and pings go to nearby players. On disconnect, both
 * AvatarTransfer and AvatarPing are told to forget the player.
 */
package com.selvitec.avatar.net;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.permissions.AvatarPermissions;
import com.selvitec.avatar.permissions.Permissions;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AvatarNetwork {

    public static final Identifier LEVEL_ID =
            Identifier.fromNamespaceAndPath("selvitec", "avatar/permission_level");

    public static final Identifier REQUEST_ID =
            Identifier.fromNamespaceAndPath("selvitec", "avatar/permission_request");

    public static final CustomPacketPayload.Type<LevelPayload> LEVEL =
            new CustomPacketPayload.Type<>(LEVEL_ID);

    public static final CustomPacketPayload.Type<RequestPayload> REQUEST =
            new CustomPacketPayload.Type<>(REQUEST_ID);

    /**
     * The field is volatile, so a thread calling isRegistered sees the write made at the end of
     * register.
     */
    private static volatile boolean registered = false;

    // Range in blocks within which avatars and pings are relayed
    public static final double TRACKING_RANGE = 128.0;

    private AvatarNetwork() {
    }

    public static void register() {
        // Payload types are registered before the receivers that handle them, because Fabric needs
        // the type to be known when a receiver is added.
        PayloadTypeRegistry.clientboundPlay().register(LEVEL, LevelPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(REQUEST, RequestPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(REQUEST, (payload, context) -> {
            ServerPlayer player = context.player();
            // A null result means nothing was granted, so no broadcast is sent.
            Permissions.Category granted =
                    AvatarPermissions.request(player.getUUID(), payload.category());
            if (granted != null) {
                broadcast(player.level().getServer(), player.getUUID(), granted);
            }
        });

        // Uploads and deliveries use registerLarge with a cap of 4 * 1024 * 1024 = 4,194,304
        // bytes, the same limit that AvatarDelivery's reader checks.
        PayloadTypeRegistry.serverboundPlay().registerLarge(AvatarUpload.TYPE,
                AvatarUpload.Payload.CODEC, 4 * 1024 * 1024);
        PayloadTypeRegistry.clientboundPlay().registerLarge(AvatarDelivery.TYPE,
                AvatarDelivery.CODEC, 4 * 1024 * 1024);

        ServerPlayNetworking.registerGlobalReceiver(AvatarUpload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            AvatarTransfer.Result result =
                    AvatarTransfer.offer(sender.getUUID(), payload.category(), payload.avatar());
            // Every offer is logged with its result, whether or not it was accepted.
            SelvitecMod.LOGGER.info("Avatar offer from {}: {}", sender.getUUID(), result);
            // Only an accepted offer is passed on to nearby players.
            if (result == AvatarTransfer.Result.OK) {
                deliverToTrackers(sender);
            }
        });

        // Runs on each disconnect, so both helpers receive the UUID of the player who left.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            AvatarTransfer.forget(handler.getPlayer().getUUID());
            AvatarPing.forget(handler.getPlayer().getUUID());
        });

        PayloadTypeRegistry.serverboundPlay().register(AvatarPing.UP, AvatarPing.Up.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AvatarPing.DOWN, AvatarPing.Down.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(AvatarPing.UP, (payload, context) -> {
            ServerPlayer sender = context.player();
            // A ping that AvatarPing.allow turns down for this sender at the current millisecond
            // time is dropped without any reply.
            if (!AvatarPing.allow(sender.getUUID(), System.currentTimeMillis())) {
                return;
            }
            AvatarPing.Down relay = new AvatarPing.Down(sender.getUUID(), payload.name(), payload.text());
            // Unlike deliverToTrackers, there is no other != sender test here, so the sender also
            // receives its own relayed ping.
            for (ServerPlayer other : sender.level().players()) {
                // Comparing squared distance against 128 * 128 = 16384 avoids a square root;
                // canSend skips clients that cannot receive DOWN.
                if (other.distanceToSqr(sender) <= TRACKING_RANGE * TRACKING_RANGE
                        && ServerPlayNetworking.canSend(other, AvatarPing.DOWN)) {
                    ServerPlayNetworking.send(other, relay);
                }
            }
        });

        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void deliverToTrackers(ServerPlayer sender) {
        // If this player has no shared bundle, nothing is sent.
        byte[] bundle = AvatarTransfer.shared(sender.getUUID());
        if (bundle == null) {
            return;
        }
        AvatarDelivery payload = new AvatarDelivery(sender.getUUID(), bundle);
        for (ServerPlayer other : sender.level().players()) {
            // Players other than the sender within TRACKING_RANGE who can receive deliveries get
            // the bundle; a player 129 blocks away does not, since 129² = 16641 > 16384.
            if (other != sender && other.distanceToSqr(sender) <= TRACKING_RANGE * TRACKING_RANGE
                    && ServerPlayNetworking.canSend(other, AvatarDelivery.TYPE)) {
                ServerPlayNetworking.send(other, payload);
            }
        }
    }

    public static void broadcast(MinecraftServer server, UUID player, Permissions.Category level) {
        // The category is sent as its numeric index, not by name.
        LevelPayload payload = new LevelPayload(player, level.index);
        // Unlike pings and deliveries, level changes go to every player on the server, whatever
        // their distance or world.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(other, LEVEL)) {
                ServerPlayNetworking.send(other, payload);
            }
        }
    }

    /**
     * Tells clients which permission category index a player now has. The codec writes the UUID,
     * then the index as a varint, and reads them back in that order.
     */
    public record LevelPayload(UUID player, int category) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, LevelPayload> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeUUID(payload.player());
                    buf.writeVarInt(payload.category());
                },
                buf -> new LevelPayload(buf.readUUID(), buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return LEVEL;
        }
    }

    /**
     * Sent by a client to ask for a permission category, carried as a single varint index.
     */
    public record RequestPayload(int category) implements CustomPacketPayload {

        public static final StreamCodec<RegistryFriendlyByteBuf, RequestPayload> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeVarInt(payload.category()),
                buf -> new RequestPayload(buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return REQUEST;
        }
    }

    /**
     * Carries an owner's packed avatar bundle to other clients as a UUID, a varint length, and
     * then the raw bytes.
     */
    public record AvatarDelivery(java.util.UUID owner, byte[] bundle) implements CustomPacketPayload {

        public static final Identifier ID =
                Identifier.fromNamespaceAndPath("selvitec", "avatar/delivery");

        public static final CustomPacketPayload.Type<AvatarDelivery> TYPE =
                new CustomPacketPayload.Type<>(ID);

        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarDelivery> CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeUUID(payload.owner());
                    buf.writeVarInt(payload.bundle().length);
                    buf.writeBytes(payload.bundle());
                },
                buf -> {
                    java.util.UUID owner = buf.readUUID();
                    int length = buf.readVarInt();
                    // The length is checked before allocating, so a bad value cannot request a
                    // negative or oversized array; 4,194,304 bytes is the largest accepted.
                    if (length < 0 || length > 4 * 1024 * 1024) {
                        throw new IllegalArgumentException(
                                "avatar delivery of " + length + " bytes is not " + "read");
                    }
                    byte[] bundle = new byte[length];
                    buf.readBytes(bundle);
                    return new AvatarDelivery(owner, bundle);
                });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
