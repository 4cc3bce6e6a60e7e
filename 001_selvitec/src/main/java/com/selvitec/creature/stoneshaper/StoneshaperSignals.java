package com.selvitec.creature.stoneshaper;

import com.selvitec.SelvitecMaxMod;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-side senders for the Stoneshaper's client-bound effect signals. Each effect is a small
 * payload: the entity id, a kind and, for {@link #KIND_OBSTRUCTION}, packed block positions.
 * <p>
 * Delivery goes through a replaceable {@link Sink}, {@code ServerPlayNetworking.send} by default.
 */
public final class StoneshaperSignals {
    /** {@code stoneshaper_effect} payload kind: mark the packed blocks as obstruction. */
    public static final int KIND_OBSTRUCTION = 0;
    /** {@code stoneshaper_effect} payload kind: a slam landed (no blocks carried). */
    public static final int KIND_SLAM_LANDING = 1;
    /** {@code stoneshaper_effect} payload kind: a tunnel was entered (no blocks carried). */
    public static final int KIND_TUNNEL_ENTER = 2;
    /** {@code stoneshaper_effect} payload kind: a tunnel was exited (no blocks carried). */
    public static final int KIND_TUNNEL_EXIT = 3;

    /** The most block positions an obstruction marking is meant to carry. */
    public static final int MAX_MARKED_BLOCKS = 256;

    /** How near a player must be for a signal to reach them. */
    private static final double NEAR_DISTANCE = 64.0;

    /**
     * Shared empty array for the three blockless kinds; it encodes as a zero-length array.
     */
    private static final long[] NO_BLOCKS = new long[0];

    /**
     * Volatile, so a sink replaced on one thread is seen by senders running on another.
     */
    private static volatile Sink sink = ServerPlayNetworking::send;

    private StoneshaperSignals() {}

    /**
     * A {@code stoneshaper_effect} client-bound payload: an effect aimed at an entity, with its
     * packed block positions (only {@link #KIND_OBSTRUCTION} carries any).
     */
    public record EffectPayload(int entityId, int kind, long[] blocks) implements CustomPacketPayload {
        /**
         * The client must register the same id to decode this payload.
         */
        public static final Type<EffectPayload> TYPE =
                new Type<>(SelvitecMaxMod.id("stoneshaper_effect"));

        /**
         * Wire order is entity id, kind, then blocks; decoding reads the fields back in that
         * order.
         */
        public static final StreamCodec<FriendlyByteBuf, EffectPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT,
                        EffectPayload::entityId,
                        ByteBufCodecs.VAR_INT,
                        EffectPayload::kind,
                        ByteBufCodecs.LONG_ARRAY,
                        EffectPayload::blocks,
                        EffectPayload::new);

        @Override
        public Type<EffectPayload> type() {
            return TYPE;
        }
    }

    /** Registers the client-bound effect payload. */
    public static void init() {
        // Must be registered before any effect is sent. StoneshaperTrade.init calls this.
        PayloadTypeRegistry.clientboundPlay().register(EffectPayload.TYPE, EffectPayload.CODEC);
    }

    /** The current sender. */
    public static Sink sink() {
        return sink;
    }

    /** Replaces the sender. */
    public static void setSink(Sink replacement) {
        sink = replacement;
    }

    /**
     * Marks blocks as obstruction for one player only.
     */
    public static void markObstruction(ServerPlayer challenger, int bossId, List<BlockPos> blocks) {
        // One long per position, in list order. An empty list sends an empty array.
        long[] packed = new long[blocks.size()];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = blocks.get(i).asLong();
        }
        sink.send(challenger, new EffectPayload(bossId, KIND_OBSTRUCTION, packed));
    }

    /**
     * Sends a blockless signal ({@link #KIND_SLAM_LANDING} / {@link #KIND_TUNNEL_ENTER} /
     * {@link #KIND_TUNNEL_EXIT}) to the wearer themself and to every other player in the level
     * within {@link #NEAR_DISTANCE} of the wearer.
     */
    public static void sendNear(ServerLevel level, Player wearer, int kind) {
        // The wearer is sent to here because the loop below skips them. A wearer that is not a
        // ServerPlayer gets nothing from this step.
        if (wearer instanceof ServerPlayer self) {
            sink.send(self, new EffectPayload(wearer.getId(), kind, NO_BLOCKS));
        }
        for (ServerPlayer player : level.players()) {
            // Squared distances avoid a square root: 64 * 64 = 4096, so a player exactly 64 blocks
            // away is included. Only players in this level are considered.
            if (player != wearer && player.position().distanceToSqr(wearer.position()) <= NEAR_DISTANCE * NEAR_DISTANCE) {
                sink.send(player, new EffectPayload(wearer.getId(), kind, NO_BLOCKS));
            }
        }
    }

    /**
     * Delivery seam: every send in this class goes through the current sink.
     */
    public interface Sink {
        void send(ServerPlayer player, EffectPayload payload);
    }
}
