/*
 * Carries a world position and an optional entity tag for scrying. The codec writes x, y and z as
 * doubles and then the tag, which is preceded by a presence marker, so an empty Optional still
 * gives a valid packet. On receipt the whole packet goes to ClientPacketHandler.scryingHandler.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ScryingEntityPacket implements CustomPacketPayload {
	
    /**
     * Exact double coordinates, not a block position, so fractional positions survive the trip.
     */
    public double posX;
    public double posY;
    public double posZ;

    /**
     * Empty when no entity data is sent; the codec writes only the presence marker in that case.
     */
    public Optional<CompoundTag> entityTag;
	

    public ScryingEntityPacket(double posX, double posY, double posZ, Optional<CompoundTag> tag) {
    	this.posX = posX;
    	this.posY = posY;
    	this.posZ = posZ;
    	this.entityTag = tag;
    }

    public static final StreamCodec<ByteBuf, ScryingEntityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            p -> p.posX,
            ByteBufCodecs.DOUBLE,
            p -> p.posY,
            ByteBufCodecs.DOUBLE,
            p -> p.posZ,
            ByteBufCodecs.optional(ByteBufCodecs.COMPOUND_TAG), 
            p -> p.entityTag,
            ScryingEntityPacket::new);

    public static void handle(final ScryingEntityPacket message, IPayloadContext context) {
    	
    	// No checks happen here; this handler does no validation and passes the packet straight to
    	// the client handler.
    	ClientPacketHandler.scryingHandler(message);
    }

	@Override
	public Type<ScryingEntityPacket> type() {
		return ArcanaPackets.SCRYING_ENTITY_TYPE;
	}   
}
