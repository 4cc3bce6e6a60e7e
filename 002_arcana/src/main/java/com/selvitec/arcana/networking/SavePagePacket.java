/*
 * Saves the guide page the client reports into the sending player's arcana data on the server. The
 * handler writes the page and then sends the whole arcana data back to that player, so the client
 * copy follows the stored value.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class SavePagePacket implements CustomPacketPayload {
	
	int page;
	
    public SavePagePacket(int page) {
    	this.page = page;
    }

    public static final StreamCodec<ByteBuf, SavePagePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.page,
            SavePagePacket::new);

    /**
     * The cast to ServerPlayer assumes this runs on the server side.
     */
    public static void handle(final SavePagePacket message, IPayloadContext context) {
    	
        ServerPlayer sender = (ServerPlayer) context.player();
        IArcana arcana = Utils.getPlayerArcana(sender);
        
        // The page number is stored without any range check.
        arcana.setGuidePage(message.page);
        
        // Resends the updated arcana to the sender so that its client state matches what the
        // server stored.
        PlayerManaManager.updateClientArcana(sender, arcana);
    }

	@Override
	public CustomPacketPayload.Type<SavePagePacket> type() {
		return ArcanaPackets.SAVE_PAGE_TYPE;
	}    
}
