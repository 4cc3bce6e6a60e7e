/*
 * Sends clients a station's position, kind and facing side with a list of item stacks. CODEC
 * encodes those four values in the record's order and decodes them back in the same order into the
 * record.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.station.StationKind;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** What lies on a station for onlookers: its leading input slots, seen from {@code side}. */
public record MenuDisplayPayload(BlockPos pos, StationKind kind, int side, List<ItemStack> items)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MenuDisplayPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("menu_display"));
    /**
     * The kind travels as its StationKind ordinal, so both ends need the same constant order;
     * OPTIONAL_STREAM_CODEC lets empty stacks stay in the list, so each slot keeps its index.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MenuDisplayPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, MenuDisplayPayload::pos,
            StationActionPayload.KIND, MenuDisplayPayload::kind,
            ByteBufCodecs.VAR_INT, MenuDisplayPayload::side,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), MenuDisplayPayload::items,
            MenuDisplayPayload::new);

    @Override
    public Type<MenuDisplayPayload> type() {
        return TYPE;
    }
}
