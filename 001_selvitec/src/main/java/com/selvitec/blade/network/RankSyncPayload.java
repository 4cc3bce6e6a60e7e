/*
 * Carries a concentration rank's raw point count to the player who owns it, as a single eight-byte
 * long; ConcentrationRank.SYNC, set in BladeNetwork.init, builds and sends it.
 */
package com.selvitec.blade.network;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 集中等级同步载荷，用于将玩家的等级点数发送给其客户端。
 *
 * @param rawPoint 长整型的原始等级点数
 * @see com.selvitec.blade.attach.ConcentrationRank
 */
public record RankSyncPayload(long rawPoint) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RankSyncPayload> TYPE =
    new CustomPacketPayload.Type<>(SelvitecMaxMod.id("rank_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RankSyncPayload> CODEC =
            CustomPacketPayload.codec(RankSyncPayload::write, RankSyncPayload::read);

    private static RankSyncPayload read(RegistryFriendlyByteBuf buf) {
        // A long is read to match writeLong in write; reading an int instead would leave four
        // bytes unread.
        return new RankSyncPayload(buf.readLong());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeLong(rawPoint);
    }

    @Override
    public Type<RankSyncPayload> type() {
        return TYPE;
    }
}
