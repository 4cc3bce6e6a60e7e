/*
 * Sends a hex bolt's burst from the server to clients as a fixed run of doubles, ints, booleans
 * and floats. The sender fills every public field with the long constructor. On the client,
 * STREAM_CODEC makes an empty packet, decode reads the fields back in the same order, and handle
 * passes the packet to ClientPacketHandler.magicParticleHandler, which draws it. Nothing in the
 * stream names a field, so encode and decode have to stay in step.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A burst of magic particles (or, for a plain launch, smoke rings) where a hex bolt is fired or
 * bursts: its place, the way it faces, the particles' speed, count and look, and its two colours.
 */
public class MagicCircleBoomParticlePacket implements CustomPacketPayload {
    /**
     * World position where the burst is drawn.
     */
    public double posX;
    public double posY;
    public double posZ;
    /**
     * Direction the burst faces.
     */
    public double lookX;
    public double lookY;
    public double lookZ;
    /**
     * Particle speed, combined on the client with randomspeed.
     */
    public double speed;
    /**
     * A colour value, sent as a full int beside the two float colour triples below.
     */
    public int color;
    /**
     * Chooses which kind of burst the client draws.
     */
    public int boom_mode;
    /**
     * Number of particles to spawn, sent unchanged.
     */
    public int particles;
    /**
     * Two look switches, each sent as one byte.
     */
    public boolean big;
    public boolean randomspeed;
    /**
     * First colour as three floats.
     */
    public float r;
    public float g;
    public float b;
    /**
     * Second colour as three floats, sent after the first.
     */
    public float r2;
    public float g2;
    public float b2;

    /**
     * For STREAM_CODEC, where decode then sets every field.
     */
    public MagicCircleBoomParticlePacket() {
    }

    /**
     * Parameters follow the field order, which is also the wire order.
     */
    public MagicCircleBoomParticlePacket(double posX, double posY, double posZ, double lookX, double lookY, double lookZ, double speed,
            int color, int boom_mode, int particles, boolean big, boolean randomspeed, float r, float g, float b, float r2, float g2,
            float b2) {
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.lookX = lookX;
        this.lookY = lookY;
        this.lookZ = lookZ;
        this.speed = speed;
        this.color = color;
        this.boom_mode = boom_mode;
        this.particles = particles;
        this.big = big;
        this.randomspeed = randomspeed;
        this.r = r;
        this.g = g;
        this.b = b;
        this.r2 = r2;
        this.g2 = g2;
        this.b2 = b2;
    }

    /**
     * Seven doubles, three ints, two booleans and six floats make 56 + 12 + 2 + 24 = 94 bytes,
     * read in the order encode writes them.
     */
    public void decode(ByteBuf buf) {
        this.posX = buf.readDouble();
        this.posY = buf.readDouble();
        this.posZ = buf.readDouble();
        this.lookX = buf.readDouble();
        this.lookY = buf.readDouble();
        this.lookZ = buf.readDouble();
        this.speed = buf.readDouble();
        this.color = buf.readInt();
        this.boom_mode = buf.readInt();
        this.particles = buf.readInt();
        this.big = buf.readBoolean();
        this.randomspeed = buf.readBoolean();
        this.r = buf.readFloat();
        this.g = buf.readFloat();
        this.b = buf.readFloat();
        this.r2 = buf.readFloat();
        this.g2 = buf.readFloat();
        this.b2 = buf.readFloat();
    }

    /**
     * Must list fields in exactly decode's order. A missing or moved write shifts all later fields
     * on the client.
     */
    public void encode(ByteBuf buf) {
        buf.writeDouble(this.posX);
        buf.writeDouble(this.posY);
        buf.writeDouble(this.posZ);
        buf.writeDouble(this.lookX);
        buf.writeDouble(this.lookY);
        buf.writeDouble(this.lookZ);
        buf.writeDouble(this.speed);
        buf.writeInt(this.color);
        buf.writeInt(this.boom_mode);
        buf.writeInt(this.particles);
        buf.writeBoolean(this.big);
        buf.writeBoolean(this.randomspeed);
        buf.writeFloat(this.r);
        buf.writeFloat(this.g);
        buf.writeFloat(this.b);
        buf.writeFloat(this.r2);
        buf.writeFloat(this.g2);
        buf.writeFloat(this.b2);
    }

    /**
     * The packet carries no world reference; ClientPacketHandler uses the client's own level.
     */
    public static void handle(MagicCircleBoomParticlePacket message, IPayloadContext context) {
        ClientPacketHandler.magicParticleHandler(message);
    }

    @Override
    public Type<MagicCircleBoomParticlePacket> type() {
        return ArcanaPackets.MAGIC_CIRCLE_BOOM_PARTICLE_TYPE;
    }

    /**
     * Delegates both ways to the instance methods, which alone define the layout.
     */
    public static final StreamCodec<ByteBuf, MagicCircleBoomParticlePacket> STREAM_CODEC = new StreamCodec<ByteBuf, MagicCircleBoomParticlePacket>() {
        @Override
        public MagicCircleBoomParticlePacket decode(ByteBuf buf) {
            MagicCircleBoomParticlePacket packet = new MagicCircleBoomParticlePacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, MagicCircleBoomParticlePacket packet) {
            packet.encode(buf);
        }
    };
}
