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

/**
 * A moment of work at a station, for onlookers: a use beat, a result taken ({@code MOVE}, with the
 * inputs and result), or a book put, pulled or read at a shelf ({@code variant} is the slot).
 */
public record MenuFxPayload(BlockPos pos, StationKind kind, int entityId, Cue cue, int variant,
                            List<ItemStack> items, ItemStack result) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MenuFxPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("menu_fx"));
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> ITEMS =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());
    private static final StreamCodec<RegistryFriendlyByteBuf, Cue> CUE =
            ByteBufCodecs.VAR_INT.map(i -> Cue.values()[i], Cue::ordinal).cast();

    public static final StreamCodec<RegistryFriendlyByteBuf, MenuFxPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos);
                StationActionPayload.KIND.encode(buf, p.kind);
                ByteBufCodecs.VAR_INT.encode(buf, p.entityId);
                CUE.encode(buf, p.cue);
                ByteBufCodecs.VAR_INT.encode(buf, p.variant);
                ITEMS.encode(buf, p.items);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.result);
            },
            buf -> new MenuFxPayload(BlockPos.STREAM_CODEC.decode(buf), StationActionPayload.KIND.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), CUE.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ITEMS.decode(buf), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));

    /** What happened. */
    public enum Cue { BEAT, MOVE, PUT, PULL, READ, READ_END }

    /** A plain use beat by the given player. */
    public static MenuFxPayload beat(BlockPos pos, StationKind kind, int entityId) {
        return new MenuFxPayload(pos, kind, entityId, Cue.BEAT, 0, List.of(), ItemStack.EMPTY);
    }

    @Override
    public Type<MenuFxPayload> type() {
        return TYPE;
    }
}
