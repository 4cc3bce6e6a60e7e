/*
 * Network payload that carries only a block position, under the id enchant_fx.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An enchantment was just performed at the table: everyone near it sees the flash. */
public record EnchantFxPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EnchantFxPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("enchant_fx"));
    /**
     * Only the position goes on the wire; the payload's type alone says what happened there.
     */
    public static final StreamCodec<FriendlyByteBuf, EnchantFxPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, EnchantFxPayload::pos,
            EnchantFxPayload::new);

    @Override
    public Type<EnchantFxPayload> type() {
        return TYPE;
    }
}
