/*
 * Carries an entity id and a reverted flag, encoded as an int followed by a boolean. On receipt it
 * goes directly to ClientPacketHandler.updateReverted without any checks.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class RevertedPacket implements CustomPacketPayload{
    
    /**
     * Network id of the entity whose reverted state is being set.
     */
    int entityids;
    
    boolean reverted;
    
    public RevertedPacket(int entityids, boolean reverted) {
    	this.entityids = entityids;
    	this.reverted = reverted;
    }

    public static final StreamCodec<ByteBuf, RevertedPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityids,
            ByteBufCodecs.BOOL,
            p -> p.reverted,
            RevertedPacket::new);

    public static void handle(final RevertedPacket message, IPayloadContext context) {
    	
    	ClientPacketHandler.updateReverted(message);
    }

	@Override
	public Type<RevertedPacket> type() {
		return ArcanaPackets.REVERTED_TYPE;
	}
}
