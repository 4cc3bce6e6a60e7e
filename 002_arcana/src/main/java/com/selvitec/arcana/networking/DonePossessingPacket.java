/*
 * Carries no data; on receipt it clears the possessing flag in the sending player's arcana data.
 * handle passes the context's player to handleDonePossess, which does nothing when the player is
 * null or has no arcana data.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public class DonePossessingPacket implements CustomPacketPayload {
    /**
     * The unit codec sends no bytes and decodes to one shared instance, and it only encodes values
     * equal to that instance.
     */
    public static final StreamCodec<ByteBuf, DonePossessingPacket> STREAM_CODEC = StreamCodec.unit(new DonePossessingPacket());
    public DonePossessingPacket() {}

    public static void handle(DonePossessingPacket message, IPayloadContext context){
        handleDonePossess(message, context.player());
    }

    public static void handleDonePossess(DonePossessingPacket message, Player player) {
        if (player != null){
            // Utils.getPlayerArcana can yield null, so the flag is set only after the check below.
            IArcana arcana = Utils.getPlayerArcana(player);
            if (arcana != null){
                arcana.setPossessing(false);
            }
        }
    }

    @Override
    public boolean equals(Object obj){
        // Every instance equals every other, so any new packet satisfies the unit codec's equality
        // check.
        if (obj instanceof DonePossessingPacket){
            return true;
        }
        return false;
    }

    @Override
    public CustomPacketPayload.Type<DonePossessingPacket> type() {
        return ArcanaPackets.DONE_POSSESSING_TYPE;
    }
}
