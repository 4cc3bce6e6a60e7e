/*
 * Lets the client replace the integer settings for one spell key on the server. The wire format is
 * the spell int, the list size, and then each value as an int; for example, spell 3 with values
 * [5, 7] writes 3, 2, 5, 7. The server stores the list under that key and then syncs the player's
 * settings back to the client.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class SettingsUpdatePacket implements CustomPacketPayload {
	  
    /**
     * Key under which the value list is stored in the settings map.
     */
    int spell;
    List<Integer> valuesInt;
    
    /**
     * No-argument constructor for the codec; decode then fills spell and valuesInt.
     */
    public SettingsUpdatePacket() {
    }
    
    public SettingsUpdatePacket(int spell, List<Integer> valuesInt) {
        this.spell = spell;
        this.valuesInt = valuesInt;
    }
	
    public void decode(ByteBuf buf){
        this.spell = buf.readInt();
    	// The size prefix sets how many ints follow; a size of 0 yields an empty list.
    	int sz = buf.readInt();
    	this.valuesInt = new ArrayList<Integer>();
    	
    	for (int i = 0; i < sz; i++) {
    		valuesInt.add(buf.readInt());
    	}
    }
    
    /**
     * Must match decode: spell first, then the size, then the values in list order.
     */
    public void encode(ByteBuf buf){
    	buf.writeInt(this.spell);
    	buf.writeInt(this.valuesInt.size());
    	for (int i = 0; i < this.valuesInt.size(); i++) {
    		buf.writeInt(this.valuesInt.get(i));
    	}
    }
	
    public static final StreamCodec<ByteBuf, SettingsUpdatePacket> STREAM_CODEC = new StreamCodec<ByteBuf, SettingsUpdatePacket>() {
    	@Override
    	public SettingsUpdatePacket decode(ByteBuf buf) {
    		SettingsUpdatePacket packet = new SettingsUpdatePacket();
    		packet.decode(buf);
    		return packet;
    	}
    	@Override
    	public void encode(ByteBuf buf, SettingsUpdatePacket packet) {
    		packet.encode(buf);
    	}
    };

    public static void handle(final SettingsUpdatePacket message, IPayloadContext context) {
        Player player = context.player();
        ISettingsArcana arcana = Utils.getSettingsArcana(player);
        // Stores the received list under the given spell key as it arrives, with no check of the
        // key or the values.
        arcana.setIntSettings(message.spell, message.valuesInt);
        // The cast to ServerPlayer assumes this runs on the server side; the sync sends the stored
        // settings back to the client.
        ArcanaSettings.updateClientArcana((ServerPlayer) player);
    }
    
	@Override
	public Type<SettingsUpdatePacket> type() {
		return ArcanaPackets.SETTINGS_UPDATE_TYPE;
	}
}
