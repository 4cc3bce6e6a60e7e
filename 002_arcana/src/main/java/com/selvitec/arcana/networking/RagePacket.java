/*
 * Carries an entity id and a rage flag, encoded as an int followed by a boolean. On receipt it is
 * handed unchanged to ClientPacketHandler.updateRage, which applies it.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class RagePacket implements CustomPacketPayload{
    
    /**
     * Network id of the single entity the flag applies to.
     */
    int entityids;
    
    boolean rage;
    
    public RagePacket(int entityids, boolean rage) {
    	this.entityids = entityids;
    	this.rage = rage;
    }

    public static final StreamCodec<ByteBuf, RagePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityids,
            ByteBufCodecs.BOOL,
            p -> p.rage,
            RagePacket::new);

    public static void handle(final RagePacket message, IPayloadContext context) {
    	
    	// No checks happen here; this handler does no validation and passes the packet straight to
    	// the client handler.
    	ClientPacketHandler.updateRage(message);
    }

	@Override
	public Type<RagePacket> type() {
		return ArcanaPackets.RAGE_TYPE;
	}
}
