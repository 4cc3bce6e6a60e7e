/*
 * Sends a burst position and a colour from the server to clients as three doubles and three
 * floats. On arrival, STREAM_CODEC rebuilds the packet through an empty instance and decode, and
 * handle passes it to ClientPacketHandler.replicaKnockbackParticleHandler, which draws the burst.
 * encode and decode share one fixed field order.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The sphere burst where a Mirror Bulwark's shockwave goes off, in its colour. */
public class ReplicaKnockbackParticlePacket implements CustomPacketPayload {
    /**
     * Centre of the burst in world coordinates.
     */
    public double posX;
    public double posY;
    public double posZ;
    /**
     * Colour of the burst as three floats.
     */
    public float r;
    public float g;
    public float b;

    /**
     * For STREAM_CODEC, where decode then sets all six fields.
     */
    public ReplicaKnockbackParticlePacket() {
    }

    public ReplicaKnockbackParticlePacket(double posX, double posY, double posZ, float r, float g, float b) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Three doubles then three floats make 24 + 12 = 36 bytes, matching encode.
     */
    public void decode(ByteBuf buf) {
        this.posX = buf.readDouble();
        this.posY = buf.readDouble();
        this.posZ = buf.readDouble();
        this.r = buf.readFloat();
        this.g = buf.readFloat();
        this.b = buf.readFloat();
    }

    /**
     * Must keep decode's order; swapping two writes would swap those values on the client.
     */
    public void encode(ByteBuf buf) {
        buf.writeDouble(this.posX);
        buf.writeDouble(this.posY);
        buf.writeDouble(this.posZ);
        buf.writeFloat(this.r);
        buf.writeFloat(this.g);
        buf.writeFloat(this.b);
    }

    /**
     * Only forwards the message; drawing happens in ClientPacketHandler.
     */
    public static void handle(ReplicaKnockbackParticlePacket message, IPayloadContext context) {
        ClientPacketHandler.replicaKnockbackParticleHandler(message);
    }

    @Override
    public Type<ReplicaKnockbackParticlePacket> type() {
        return ArcanaPackets.REPLICA_KNOCKBACK_PARTICLE_TYPE;
    }

    /**
     * Delegates to decode and encode, which define the whole layout.
     */
    public static final StreamCodec<ByteBuf, ReplicaKnockbackParticlePacket> STREAM_CODEC = new StreamCodec<ByteBuf, ReplicaKnockbackParticlePacket>() {
        @Override
        public ReplicaKnockbackParticlePacket decode(ByteBuf buf) {
            ReplicaKnockbackParticlePacket packet = new ReplicaKnockbackParticlePacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, ReplicaKnockbackParticlePacket packet) {
            packet.encode(buf);
        }
    };
}
