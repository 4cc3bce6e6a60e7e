/*
 * Network payload with a table position, an item stack, a lapis count and a side, encoded in that
 * order under the id enchant_display.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** What lies on an enchanting table: the item, the lapis count and the side it is worked from. */
public record EnchantDisplayPayload(BlockPos pos, ItemStack item, int lapis, int side) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<EnchantDisplayPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("enchant_display"));
    /**
     * The optional stack codec accepts an empty stack, so a table with nothing on it can still be
     * sent. Stack encoding needs registry access, hence RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnchantDisplayPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, EnchantDisplayPayload::pos,
            ItemStack.OPTIONAL_STREAM_CODEC, EnchantDisplayPayload::item,
            ByteBufCodecs.VAR_INT, EnchantDisplayPayload::lapis,
            ByteBufCodecs.VAR_INT, EnchantDisplayPayload::side,
            EnchantDisplayPayload::new);

    @Override
    public Type<EnchantDisplayPayload> type() {
        return TYPE;
    }
}
