// Stand-in for the game connection of a single player in one process: what one side sends waits in a queue until the other side's next tick.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.util.ArrayDeque;
import java.util.Queue;

public final class SinglePlayerConnection {
    private static final Queue<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();
    private static RegistryAccess registryAccess = RegistryAccess.EMPTY;
    /** Whether the client's end runs: the one thread plays the client then, and the server otherwise. */
    private static boolean onClient;

    private SinglePlayerConnection() {
    }

    /** The registries that payload codecs see; the server sets them when it starts. */
    public static void setRegistryAccess(RegistryAccess access) {
        registryAccess = access;
    }

    public static synchronized void toClient(Runnable delivery) {
        TO_CLIENT.add(delivery);
    }

    /**
     * What the server sends to one player. Only the client's own player has a connection here: the
     * one that the signed-in user joined as; what is sent to any other player reaches no client.
     */
    public static void toClient(net.minecraft.server.level.ServerPlayer player, Runnable delivery) {
        if (player.getUUID().equals(net.minecraft.client.Minecraft.getInstance().getUser().getProfileId())) toClient(delivery);
    }

    public static synchronized void toServer(Runnable delivery) {
        TO_SERVER.add(delivery);
    }

    public static boolean onClient() {
        return onClient;
    }

    /** Runs the client's own work (its tick, its half of a player's action) as the client. */
    public static <T> T asClient(java.util.function.Supplier<T> work) {
        boolean was = onClient;
        onClient = true;
        try {
            return work.get();
        } finally {
            onClient = was;
        }
    }

    /** Runs what the server sent; the client calls this at the start of its tick. */
    public static void flushToClient() {
        flush(TO_CLIENT);
    }

    /** Runs what the client sent; the server calls this at the start of its tick. */
    public static void flushToServer() {
        flush(TO_SERVER);
    }

    private static void flush(Queue<Runnable> queue) {
        while (true) {
            Runnable r;
            synchronized (SinglePlayerConnection.class) {
                r = queue.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    /** Writes a payload with its codec and reads it back, as the wire would. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(T payload, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        try {
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buf, payload);
            T copy = ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buf.release();
        }
    }
}
