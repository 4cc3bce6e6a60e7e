package com.selvitec.blade.attach;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * A living entity's combat concentration: rank points earned by hitting and lost by being hit,
 * read as a rank from D to SSS. Points drain once the entity has neither hit nor been hit for
 * {@link #HOLD_TICKS}.
 */
public class ConcentrationRank {

    /** Points that make up one rank. */
    public static final long UNIT_CAPACITY = 300;
    /** Points earned by one hit. */
    public static final long POINTS_PER_HIT = 100;
    /** Ticks after the last change during which the points hold still. */
    public static final long HOLD_TICKS = 100;
    /** Points drained per tick once the hold is over. */
    public static final long DRAIN_PER_TICK = 2;

    /** The ranks, one {@link #UNIT_CAPACITY} each; {@link #level} 0 is no rank at all. */
    public enum ConcentrationRanks {
        NONE(0), D(1), C(2), B(3), A(4), S(5), SS(6), SSS(7);

        public final int level;

        ConcentrationRanks(int level) {
            this.level = level;
        }

        static ConcentrationRanks ofLevel(long level) {
            ConcentrationRanks[] all = values();
            return all[(int) Math.max(0, Math.min(all.length - 1, level))];
        }
    }

    /** The highest raw point value: the top of SSS. */
    static final long MAX_POINTS = UNIT_CAPACITY * (ConcentrationRanks.SSS.level + 1) - 1;

    public static final Codec<ConcentrationRank> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("raw_rank_point", 0L).forGetter(ConcentrationRank::getRawRankPoint),
            Codec.LONG.optionalFieldOf("last_update", 0L).forGetter(ConcentrationRank::getLastUpdate),
            Codec.LONG.optionalFieldOf("last_rank_rise", 0L).forGetter(ConcentrationRank::getLastRankRise)
    ).apply(instance, ConcentrationRank::new));

    /**
     * Sends a changed rank to its owning player; the network code assigns it, so this class needs
     * no network dependency.
     */
    public static BiConsumer<ServerPlayer, ConcentrationRank> SYNC = (player, rank) -> {};

    private long rawRankPoint;
    private long lastUpdate;
    private long lastRankRise;

    public ConcentrationRank() {
    }

    private ConcentrationRank(long rawRankPoint, long lastUpdate, long lastRankRise) {
        this.rawRankPoint = rawRankPoint;
        this.lastUpdate = lastUpdate;
        this.lastRankRise = lastRankRise;
    }

    /** The points as of {@code time}, after the drain that follows the hold. */
    public long getRankPoint(long time) {
        long idle = time - lastUpdate - HOLD_TICKS;
        long drained = idle > 0 ? idle * DRAIN_PER_TICK : 0;
        return Math.max(0, rawRankPoint - drained);
    }

    public ConcentrationRanks getRank(long time) {
        return ConcentrationRanks.ofLevel(getRankPoint(time) / UNIT_CAPACITY);
    }

    /** How far the points are into the current rank, from 0 to just under 1. */
    public float getRankProgress(long time) {
        return (getRankPoint(time) % UNIT_CAPACITY) / (float) UNIT_CAPACITY;
    }

    public long getUnitCapacity() {
        return UNIT_CAPACITY;
    }

    public long getRawRankPoint() { return rawRankPoint; }
    public void setRawRankPoint(long rawRankPoint) { this.rawRankPoint = rawRankPoint; }
    public long getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(long lastUpdate) { this.lastUpdate = lastUpdate; }
    public long getLastRankRise() { return lastRankRise; }
    public void setLastRankRise(long lastRankRise) { this.lastRankRise = lastRankRise; }

    /**
     * Adds {@code delta} points (negative to take them away) at the entity's game time, records a
     * rise, and syncs the owner when the entity is a server player.
     */
    public void addRankPoint(LivingEntity entity, long delta) {
        long now = entity.level().getGameTime();
        ConcentrationRanks before = getRank(now);
        // The drain so far is folded into the raw value, since lastUpdate moves to now.
        rawRankPoint = Math.max(0, Math.min(MAX_POINTS, getRankPoint(now) + delta));
        lastUpdate = now;
        if (before.level < getRank(now).level) {
            lastRankRise = now;
        }
        if (entity instanceof ServerPlayer player) {
            SYNC.accept(player, this);
        }
    }

    /** Points for the attacker behind {@code source}; any other cause earns nothing. */
    public void addRankPoint(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            addRankPoint(living, POINTS_PER_HIT);
        }
    }
}
