/*
 * Carries a target entity id and a hand, and on receipt has the sending player strike that entity
 * through Fogveil.attack if the target is a living entity within reach. The codec fills an empty
 * packet through decode or writes through encode, with the id first and then the hand ordinal.
 * handle looks up the id in the player's level, sets the reach according to line of sight, and
 * returns early when the target is the player.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.item.spells.secret.fogveil.Fogveil;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;

public class FogveilUseEntityPacket implements CustomPacketPayload {
    /**
     * These defaults remain when the no-arg constructor is used and are then replaced by decode.
     */
    InteractionHand hand = InteractionHand.MAIN_HAND;
    int id = 0;
    public FogveilUseEntityPacket(){}
    public static final StreamCodec<ByteBuf, FogveilUseEntityPacket> STREAM_CODEC = new StreamCodec<ByteBuf, FogveilUseEntityPacket>() {
        @Override
        public FogveilUseEntityPacket decode(ByteBuf buf) {
            FogveilUseEntityPacket packet = new FogveilUseEntityPacket();
            packet.decode(buf);
            return packet;
        }
        @Override
        public void encode(ByteBuf buf, FogveilUseEntityPacket packet) {
            packet.encode(buf);
        }
    };

    public FogveilUseEntityPacket(InteractionHand h, int i) {
        hand = h;
        id = i;
    }

    public void decode(ByteBuf buf) {
        id = buf.readInt();
        int h = buf.readInt();
        // An ordinal outside the enum's range, such as 7 or -1, leaves the hand as MAIN_HAND
        // instead of throwing.
        if (h >= 0 && h < InteractionHand.values().length) {
            hand = InteractionHand.values()[h];
        } else {
            // fallback
            hand = InteractionHand.MAIN_HAND;
        }
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(id);
        // Written after the id, matching the read order in decode.
        buf.writeInt(hand.ordinal());
    }

    public static void handle(FogveilUseEntityPacket message, IPayloadContext context) {
        // The cast expects the packet to arrive on the server from a client.
        ServerPlayer player = (ServerPlayer) context.player();
        if (player != null) {
            ServerLevel level = player.level();
            // An unknown id gives no entity, and the instanceof check below is then false, so
            // nothing happens.
            Entity entity = level.getEntity(message.id);
            // Runs before any range or target checks, so every packet counts as player activity
            // even when no attack follows.
            player.resetLastActionTime();
            if (entity instanceof LivingEntity){
                // reach is shorter when the target is not in line of sight
                boolean canSee = BehaviorUtils.canSee(player, (LivingEntity)entity);
                // Squared distances avoid a square root: 36 is 6 blocks, and 9 is 3 blocks when
                // the target cannot be seen.
                double maxDistanceSqr = 6.0*6.0;
                if (!canSee){
                    maxDistanceSqr = 3.0*3.0;
                }

                // The comparison is strict; a visible target 4 blocks away (16 < 36) is hit, an
                // unseen one at the same distance (16 ≥ 9) is not, and one exactly 6 blocks away
                // is never hit.
                if (player.distanceToSqr(entity) < maxDistanceSqr){
                    // The player is always at distance zero from itself, so this check stops a
                    // player from attacking itself.
                    if (entity == player)
                    {
                        return;
                    }

                    Fogveil.attack(player, entity);
                }
            }
        }
    }

    @Override
    public CustomPacketPayload.Type<FogveilUseEntityPacket> type() {
        return ArcanaPackets.FOGVEIL_USE_ENTITY_TYPE;
    }
}
