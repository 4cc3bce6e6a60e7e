/*
 * Network payload pairing a block position with a list of item stacks. FurnaceWatch fills the list
 * with the three slots in order, or leaves it empty.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** A furnace's input, fuel and output, for everyone near it; an empty list forgets the furnace. */
public record FurnaceContentsPayload(BlockPos pos, List<ItemStack> items) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FurnaceContentsPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("furnace_contents"));
    /**
     * The list is written with its length first, and each entry uses the optional stack codec, so
     * empty slots keep their place in the list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FurnaceContentsPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, FurnaceContentsPayload::pos,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), FurnaceContentsPayload::items,
            FurnaceContentsPayload::new);

    @Override
    public Type<FurnaceContentsPayload> type() {
        return TYPE;
    }
}
