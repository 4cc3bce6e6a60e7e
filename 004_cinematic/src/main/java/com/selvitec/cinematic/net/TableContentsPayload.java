package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * The nine cells stored on a crafting table, in world order, with the 2D data value of the side
 * each item was put down from; empty items everywhere mean the table was cleared.
 */
public record TableContentsPayload(BlockPos pos, List<ItemStack> items, byte[] facing) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TableContentsPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("table_contents"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TableContentsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TableContentsPayload::pos,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), TableContentsPayload::items,
            ByteBufCodecs.BYTE_ARRAY, TableContentsPayload::facing,
            TableContentsPayload::new);

    @Override
    public Type<TableContentsPayload> type() {
        return TYPE;
    }
}
