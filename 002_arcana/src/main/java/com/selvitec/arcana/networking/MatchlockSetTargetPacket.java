/*
 * Lets a client choose the Matchlock target for its sender, either an entity by network id or a
 * block position, and records it in that player's Matchlock storage. A target is only set while
 * none is stored yet. An entity id is resolved in the sender's level first, and ids that don't
 * resolve change nothing.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.mojang.datafixers.util.Either;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public class MatchlockSetTargetPacket implements CustomPacketPayload {
    /**
     * Left holds an entity id and right a block position; the codec writes whichever side is
     * present.
     */
    public Either<Integer, BlockPos> target = Either.left(0);

    public static final StreamCodec<ByteBuf, MatchlockSetTargetPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.either(ByteBufCodecs.INT, BlockPos.STREAM_CODEC),
            (MatchlockSetTargetPacket packet) -> packet.target,
            MatchlockSetTargetPacket::new
    );

    public MatchlockSetTargetPacket(Either<Integer, BlockPos> t){
        target = t;
    }

    public MatchlockSetTargetPacket(int in){
        target = Either.left(in);
    }

    public MatchlockSetTargetPacket(BlockPos in){
        target = Either.right(in);
    }

    /**
     * Does nothing once storage.target is set, so a player's first target stays until something
     * else clears it.
     */
    public static void handle(MatchlockSetTargetPacket message, IPayloadContext context) {
        Matchlock.MatchlockUserStorage storage = Matchlock.getStorage(context.player());
        if(storage.target == null) {
            // ifLeft returns the same Either, which lets ifRight be chained; exactly one of the
            // two callbacks runs.
            message.target.ifLeft((a) -> {
                Entity e = context.player().level().getEntity(a);
                if(e != null) {
                    storage.target = Either.left(e);
                    // The id is also saved on the held item, but only when the main hand holds a
                    // Matchlock.
                    if(context.player().getMainHandItem().getItem() instanceof Matchlock){
                        Matchlock.setSelectedTarget(context.player().getMainHandItem(), a);
                    }
                }
            }).ifRight((b) -> {
                // Block targets are stored as given, without any lookup or range check.
                storage.target = Either.right(b);
            });
        }
    }

    @Override
    public Type<MatchlockSetTargetPacket> type() {
        return ArcanaPackets.MATCHLOCK_SET_TARGET_TYPE;
    }

}
