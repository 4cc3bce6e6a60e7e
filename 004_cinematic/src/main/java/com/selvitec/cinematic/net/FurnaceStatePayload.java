/*
 * Carries one furnace's position and its four burn and cook counters from server to client. CODEC
 * writes the position and then each counter as a var-int, in the record's component order, and
 * reads them back in that same order into the canonical constructor.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A furnace's burn and cook counters, for the player working it. */
public record FurnaceStatePayload(BlockPos pos, int litTime, int litDuration, int cookingProgress,
                                  int cookingTotalTime) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FurnaceStatePayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("furnace_state"));
    /**
     * Var-ints keep small counters short on the wire; a negative counter would take the full five
     * bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, FurnaceStatePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, FurnaceStatePayload::pos,
            ByteBufCodecs.VAR_INT, FurnaceStatePayload::litTime,
            ByteBufCodecs.VAR_INT, FurnaceStatePayload::litDuration,
            ByteBufCodecs.VAR_INT, FurnaceStatePayload::cookingProgress,
            ByteBufCodecs.VAR_INT, FurnaceStatePayload::cookingTotalTime,
            FurnaceStatePayload::new);

    @Override
    public Type<FurnaceStatePayload> type() {
        return TYPE;
    }
}
