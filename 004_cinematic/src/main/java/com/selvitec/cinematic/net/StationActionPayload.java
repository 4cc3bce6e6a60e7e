package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.station.StationKind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One thing the player did at a station, sent to the server. {@code index} names the cell, zone
 * or slot, {@code button} the mouse button or a source slot, {@code side} the 2D data value of the
 * side the player stands at.
 */
public record StationActionPayload(BlockPos pos, StationKind kind, Action action, int index, int button,
                                   boolean shift, int side) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StationActionPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("station_action"));

    /** Station kinds travel as their ordinal. */
    static final StreamCodec<FriendlyByteBuf, StationKind> KIND =
            ByteBufCodecs.VAR_INT.map(i -> StationKind.values()[i], StationKind::ordinal).cast();
    private static final StreamCodec<FriendlyByteBuf, Action> ACTION =
            ByteBufCodecs.VAR_INT.map(i -> Action.values()[i], Action::ordinal).cast();

    public static final StreamCodec<FriendlyByteBuf, StationActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                BlockPos.STREAM_CODEC.encode(buf, p.pos);
                KIND.encode(buf, p.kind);
                ACTION.encode(buf, p.action);
                ByteBufCodecs.VAR_INT.encode(buf, p.index);
                ByteBufCodecs.VAR_INT.encode(buf, p.button);
                ByteBufCodecs.BOOL.encode(buf, p.shift);
                ByteBufCodecs.VAR_INT.encode(buf, p.side);
            },
            buf -> new StationActionPayload(BlockPos.STREAM_CODEC.decode(buf), KIND.decode(buf), ACTION.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.VAR_INT.decode(buf)));

    /** What the player did. */
    public enum Action { BEGIN, WINDOW, LEAVE, CLICK, CRAFT, PLACE, PAINT }

    /** An action that carries no cell, button or side. */
    public static StationActionPayload of(BlockPos pos, StationKind kind, Action action) {
        return new StationActionPayload(pos, kind, action, 0, 0, false, 0);
    }

    @Override
    public Type<StationActionPayload> type() {
        return TYPE;
    }
}
