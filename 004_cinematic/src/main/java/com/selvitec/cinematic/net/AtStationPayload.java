/*
 * Network payload naming a player by entity id, an optional block position and a station kind. The
 * codec writes the id as a var-int, the position behind a presence marker, and the kind with the
 * codec that StationActionPayload defines.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.station.StationKind;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Which station a player is at, or that they left one when {@code pos} is empty. */
public record AtStationPayload(int entityId, Optional<BlockPos> pos, StationKind kind) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AtStationPayload> TYPE =
            new CustomPacketPayload.Type<>(Cinematic.id("at_station"));
    /**
     * Field order here is the wire order, and the constructor receives the fields in that same
     * order.
     */
    public static final StreamCodec<FriendlyByteBuf, AtStationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AtStationPayload::entityId,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), AtStationPayload::pos,
            StationActionPayload.KIND, AtStationPayload::kind,
            AtStationPayload::new);

    @Override
    public Type<AtStationPayload> type() {
        return TYPE;
    }
}
