/*
 * Carries the position and color data for a spark explosion effect. The codec writes a Vec3
 * through the Codecs.VEC3_STREAM stream codec, followed by a length-prefixed list of floats. On
 * receipt the first eight floats are copied into an array and passed, with the position, to
 * ClientPacketHandler.sparkExplosion.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Codecs;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public class SparkExplosionPacket implements CustomPacketPayload{
    
	
	public Vec3 pos;
	/**
	 * Needs at least eight entries for handle; any entries past the eighth are ignored.
	 */
	public List<Float> color;
	
    public SparkExplosionPacket(Vec3 pos, List<Float> color) {  
    	this.pos = pos;
    	this.color = color;	
    }

    public static final StreamCodec<ByteBuf, SparkExplosionPacket> STREAM_CODEC = StreamCodec.composite(
            Codecs.VEC3_STREAM,
            p -> p.pos,
            ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()),
            p -> p.color,
            SparkExplosionPacket::new);

    public static void handle(final SparkExplosionPacket message, IPayloadContext context) {
    	// A fixed size of eight: a shorter list throws from get, and a longer one is truncated.
    	float[] cs = new float[8];
    	for (int i = 0; i < 8; i++) {
    		cs[i] = message.color.get(i);
    	}
    	// The position is passed on unchanged, together with the copied color array.
    	ClientPacketHandler.sparkExplosion(message.pos, cs);
	}

	@Override
	public CustomPacketPayload.Type<SparkExplosionPacket> type() {
		return ArcanaPackets.SPARK_EXPLOSION_TYPE;
	}
}
