/*
 * Sends a snapshot of per-skill cooldowns from server to client through a hand-written codec. Each
 * skill travels as an interleaved pair of remaining and total ticks, and the pair count is capped
 * at MAX_SKILLS on both write and read.
 */
package com.selvitec.network;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Bulk cooldown snapshot: remaining and total ticks per skill, sent as parallel arrays.
 */
public record CooldownPayload(int[] remaining, int[] total) implements CustomPacketPayload {

    public static final Type<CooldownPayload> TYPE =
            new Type<>(SelvitecMaxMod.id("cooldowns"));

    /** Arrays are capped both sides. */
    public static final int MAX_SKILLS = 4096;

    /**
     * Rejects arrays of different lengths so that index i names the same skill in both; read
     * always builds both arrays at one length, so decoding never trips this check.
     */
    public CooldownPayload {
        if (remaining.length != total.length) {
            throw new IllegalArgumentException(
                    "remaining and total differ in length: " + remaining.length + " vs " + total.length);
        }
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, CooldownPayload> CODEC =
            CustomPacketPayload.codec(CooldownPayload::write, CooldownPayload::read);

    private static CooldownPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count > MAX_SKILLS) {
            count = MAX_SKILLS;
        }
        int[] remaining = new int[count];
        int[] total = new int[count];
        for (int i = 0; i < count; i++) {
            remaining[i] = buf.readVarInt();
            total[i] = buf.readVarInt();
        }
        return new CooldownPayload(remaining, total);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // Only the first 4096 pairs are sent: for arrays of 5000 entries the count written is 4096
        // and the last 904 entries are dropped.
        int count = Math.min(remaining.length, MAX_SKILLS);
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buf.writeVarInt(remaining[i]);
            buf.writeVarInt(total[i]);
        }
    }

    @Override
    public Type<CooldownPayload> type() {
        return TYPE;
    }
}
