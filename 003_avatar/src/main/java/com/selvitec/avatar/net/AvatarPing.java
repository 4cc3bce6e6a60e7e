package com.selvitec.avatar.net;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The ping path, on its own channels. A player pings ({@link Up}) and the ping is passed on
 * with its sender ({@link Down}).
 *
 * <p>A ping is a name and a line of text. Both are size-capped, and the codecs refuse to read
 * anything over the caps.
 */
public final class AvatarPing {

    /** The client-to-server ping: a name and the text to show. It carries no sender. */
    public record Up(String name, String text) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, Up> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeUtf(p.name(), MAX_NAME_BYTES);
                    buf.writeUtf(p.text(), MAX_TEXT_BYTES);
                },
                buf -> {
                    String name = buf.readUtf(MAX_NAME_BYTES);
                    String text = buf.readUtf(MAX_TEXT_BYTES);
                    if (!fits(name, text)) {
                        throw new IllegalArgumentException("a ping over the caps is not read");
                    }
                    return new Up(name, text);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return UP;
        }
    }

    /** The server-to-client ping: who pinged, and what it said. */
    public record Down(java.util.UUID sender, String name, String text) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, Down> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeUUID(p.sender());
                    buf.writeUtf(p.name(), MAX_NAME_BYTES);
                    buf.writeUtf(p.text(), MAX_TEXT_BYTES);
                },
                buf -> {
                    java.util.UUID sender = buf.readUUID();
                    String name = buf.readUtf(MAX_NAME_BYTES);
                    String text = buf.readUtf(MAX_TEXT_BYTES);
                    if (!fits(name, text)) {
                        throw new IllegalArgumentException("a ping over the caps is not read");
                    }
                    return new Down(sender, name, text);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return DOWN;
        }
    }

    public static final int MAX_NAME_BYTES = 32;

    public static final int MAX_TEXT_BYTES = 128;

    public static final Identifier UP_ID = Identifier.fromNamespaceAndPath("selvitec", "avatar/ping_up");
    public static final Identifier DOWN_ID = Identifier.fromNamespaceAndPath("selvitec", "avatar/ping_down");

    public static final CustomPacketPayload.Type<Up> UP = new CustomPacketPayload.Type<>(UP_ID);
    public static final CustomPacketPayload.Type<Down> DOWN = new CustomPacketPayload.Type<>(DOWN_ID);

    /** How many pings one player may send inside one window. */
    public static final int MAX_PER_SECOND = 4;

    /** The length of one rate-limit window. */
    private static final long WINDOW_MILLIS = 1000L;

    /** Per sender: {window start, count inside it}. */
    private static final Map<UUID, long[]> WINDOWS = new ConcurrentHashMap<>();

    private AvatarPing() {}

    /** Is this inside the caps? Mirrors the codec: over the cap is not read. */
    public static boolean fits(String name, String text) {
        return name.getBytes(StandardCharsets.UTF_8).length <= MAX_NAME_BYTES
                && text.getBytes(StandardCharsets.UTF_8).length <= MAX_TEXT_BYTES;
    }

    /**
     * Whether this sender may ping again at {@code nowMillis}, and if so counts it.
     *
     * <p>The window is rolled before it is read, so an expired window never blocks a ping. The
     * per-sender entry is locked while it is read and updated.
     */
    public static boolean allow(UUID sender, long nowMillis) {
        long[] room = WINDOWS.computeIfAbsent(sender, key -> new long[] {nowMillis, 0});
        synchronized (room) {
            if (nowMillis - room[0] >= WINDOW_MILLIS) {
                room[0] = nowMillis;
                room[1] = 0;
            }
            if (room[1] >= MAX_PER_SECOND) {
                return false;
            }
            room[1]++;
            return true;
        }
    }

    /** Forget a player's window, so the map does not keep it forever. */
    public static void forget(UUID sender) {
        WINDOWS.remove(sender);
    }
}
