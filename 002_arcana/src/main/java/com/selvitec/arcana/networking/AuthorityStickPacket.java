package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * A player with Borrowed Authority started holding jump in the air (stick) or let go (unstick);
 * while stuck they cling to walls beside them.
 */
public class AuthorityStickPacket implements CustomPacketPayload {
    /** Longest a hold can keep the player stuck, in ticks. */
    private static final int STICK_TICKS = 200;

    boolean stick;

    public AuthorityStickPacket(boolean stick) {
        this.stick = stick;
    }

    public static final StreamCodec<ByteBuf, AuthorityStickPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            p -> p.stick,
            AuthorityStickPacket::new);

    public static void handle(AuthorityStickPacket message, IPayloadContext context) {
        Player player = context.player();
        if (!message.stick) {
            EffectUtil.debuff(player, ModEffects.WALL_STICK.getDelegate());
        } else if (EffectUtil.hasBuff(player, ModEffects.BORROWED_AUTHORITY.getDelegate())) {
            EffectUtil.buff(player, ModEffects.WALL_STICK.getDelegate(), false, STICK_TICKS, false);
        }
    }

    @Override
    public Type<AuthorityStickPacket> type() {
        return ArcanaPackets.AUTHORITY_STICK_TYPE;
    }
}
