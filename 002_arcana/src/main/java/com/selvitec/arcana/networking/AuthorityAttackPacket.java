package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.BorrowedAuthorityPotion;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * A player with Borrowed Authority punched an entity beside them while jumping; the server flings
 * it.
 */
public class AuthorityAttackPacket implements CustomPacketPayload {
    /** How far (in blocks) the struck entity may be from the player, a little more than the client's reach. */
    private static final double MAX_DISTANCE = 4.0;

    int entityId;

    public AuthorityAttackPacket(Entity target) {
        this(target.getId());
    }

    private AuthorityAttackPacket(int entityId) {
        this.entityId = entityId;
    }

    public static final StreamCodec<ByteBuf, AuthorityAttackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityId,
            AuthorityAttackPacket::new);

    public static void handle(AuthorityAttackPacket message, IPayloadContext context) {
        Player player = context.player();
        Entity target = player.level().getEntity(message.entityId);
        if (target != null && target != player && target.distanceTo(player) <= MAX_DISTANCE) {
            BorrowedAuthorityPotion.authorityAttackFromPlayer(player, target);
        }
    }

    @Override
    public Type<AuthorityAttackPacket> type() {
        return ArcanaPackets.AUTHORITY_ATTACK_TYPE;
    }
}
