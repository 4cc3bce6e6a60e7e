/*
 * Sends a full copy of a player's integer settings map from the server to the client. The wire
 * format is the number of keys, then for each key its int and that key's int list written by the
 * Utils helpers. Decoding always builds a new SettingsArcana and fills it key by key. The handler
 * passes the packet to ClientPacketHandler.arcanaPacketHandler.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.SettingsArcana;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class SettingsArcanaPacket implements CustomPacketPayload {
	  
    ISettingsArcana arcana;
    
    /**
     * No-argument constructor for the codec; decode then fills in a new arcana.
     */
    public SettingsArcanaPacket() {
    }
    
    public SettingsArcanaPacket(ISettingsArcana arcana) {
        this.arcana = arcana;
    }
	
    public void decode(ByteBuf buf){
        arcana = new SettingsArcana();
    	
        // Entry count; decode reads exactly this many key and list pairs, so encode's count must
        // match the entries it writes.
        int sz = buf.readInt();
        
        for (int i =0; i < sz; i++) {
        	// The key is read before its list, matching the order encode writes them; reading them
        	// in the other order would misalign the rest of the buffer.
        	arcana.setIntSettings(buf.readInt(), Utils.readIntListFromBuffer(buf));
        }
    }
    
    public void encode(ByteBuf buf){
    	buf.writeInt(arcana.getIntSettingsKeySet().size());
    	// Calls getIntSettingsKeySet again, so the set must not change between writing the count
    	// and writing the entries.
    	for (Integer i : arcana.getIntSettingsKeySet()) {
    		buf.writeInt(i);
    		Utils.writeIntListToBuffer(buf, arcana.getIntSettings(i));
    	}
    }
	
    public static final StreamCodec<ByteBuf, SettingsArcanaPacket> STREAM_CODEC = new StreamCodec<ByteBuf, SettingsArcanaPacket>() {
    	@Override
    	public SettingsArcanaPacket decode(ByteBuf buf) {
    		SettingsArcanaPacket packet = new SettingsArcanaPacket();
    		packet.decode(buf);
    		return packet;
    	}
    	@Override
    	public void encode(ByteBuf buf, SettingsArcanaPacket packet) {
    		packet.encode(buf);
    	}
    };


    public static void handle(final SettingsArcanaPacket message, IPayloadContext context) {

    	ClientPacketHandler.arcanaPacketHandler(message);
    }
    
	@Override
	public Type<SettingsArcanaPacket> type() {
		return ArcanaPackets.SETTINGS_ARCANA_TYPE;
	}
}
