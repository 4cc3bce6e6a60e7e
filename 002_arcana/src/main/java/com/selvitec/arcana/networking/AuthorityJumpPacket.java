package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.BorrowedAuthorityPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * A player with Borrowed Authority released jump after charging it; the server launches them the
 * way they look, harder the longer they held (up to a cap).
 */
public class AuthorityJumpPacket implements CustomPacketPayload {
    /** Held ticks past this add no more strength. */
    private static final long MAX_CHARGE = 40;
    /** Ticks the Authority Jump effect marks the player as launched. */
    private static final int JUMP_TICKS = 60;

    double lookX;
    double lookY;
    double lookZ;
    long heldDown;

    public AuthorityJumpPacket(double lookX, double lookY, double lookZ, long heldDown) {
        this.lookX = lookX;
        this.lookY = lookY;
        this.lookZ = lookZ;
        this.heldDown = heldDown;
    }

    public static final StreamCodec<ByteBuf, AuthorityJumpPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, p -> p.lookX,
            ByteBufCodecs.DOUBLE, p -> p.lookY,
            ByteBufCodecs.DOUBLE, p -> p.lookZ,
            ByteBufCodecs.VAR_LONG, p -> p.heldDown,
            AuthorityJumpPacket::new);

    public static void handle(AuthorityJumpPacket message, IPayloadContext context) {
        Player player = context.player();
        double length = Math.sqrt(message.lookX * message.lookX + message.lookY * message.lookY + message.lookZ * message.lookZ);
        if (length < 1.0e-6 || !EffectUtil.hasBuff(player, ModEffects.BORROWED_AUTHORITY.getDelegate())) {
            return;
        }
        // 1 block per tick for a tap, up to 5 for a full charge.
        float strength = 1.0F + 4.0F * Math.min(Math.max(message.heldDown, 0), MAX_CHARGE) / MAX_CHARGE;
        // The boop pushes away from the direction it is given, so the look is negated.
        BorrowedAuthorityPotion.borrowedAuthorityBoop(player, strength, -message.lookX, -message.lookY, -message.lookZ, 0);
        // The server moved the player, so the new motion must be sent to their client.
        player.hurtMarked = true;
        EffectUtil.buff(player, ModEffects.AUTHORITY_JUMP.getDelegate(), false, JUMP_TICKS, false);
    }

    @Override
    public Type<AuthorityJumpPacket> type() {
        return ArcanaPackets.AUTHORITY_JUMP_TYPE;
    }
}
