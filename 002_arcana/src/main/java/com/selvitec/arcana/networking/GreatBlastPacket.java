/*
 * Carries the data for a blast effect from one side of the connection to the other: a position, an
 * integer strength, a motion vector and an RGB colour. STREAM_CODEC builds an empty packet and has
 * it fill itself through decode, and it writes through encode. Both methods use the same fixed
 * field order, so the byte layout depends on that order matching. handle ignores the context and
 * passes the whole message to ClientPacketHandler.handleGreatBlast.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class GreatBlastPacket implements CustomPacketPayload {
   public double posX;
   public double posY;
   public double posZ;
   public int strength;
   public float motionX;
   public float motionY;
   public float motionZ;
   /**
    * Colour channels, copied from the first three entries of the array given to the constructor.
    */
   public float r;
   public float g;
   public float b;

    public GreatBlastPacket() {

    }

    /**
     * Only c[0], c[1] and c[2] are read, so any later entries are ignored. An array shorter than
     * three throws ArrayIndexOutOfBoundsException before the packet is complete.
     */
    public GreatBlastPacket(final double x, final double y, final double z, final int strength, float motionx, float motiony
                , float motionz, float[] c) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.strength = strength;
        this.motionX = motionx;
        this.motionY = motiony;
        this.motionZ = motionz;
        this.r = c[0];
        this.g = c[1];
        this.b = c[2];
    }

    /**
     * The layout is three doubles, one int and six floats: 3×8 + 4 + 6×4 = 52 bytes in total. This
     * read order must stay identical to encode, or every later field is read from the wrong
     * offset.
     */
    public void decode(ByteBuf buf) {
        this.posX = buf.readDouble();
        this.posY = buf.readDouble();
        this.posZ = buf.readDouble();
        this.strength = buf.readInt();
        this.motionX = buf.readFloat();
        this.motionY = buf.readFloat();
        this.motionZ = buf.readFloat();
        this.r = buf.readFloat();
        this.g = buf.readFloat();
        this.b = buf.readFloat();
    }

    public void encode(ByteBuf buf) {
        buf.writeDouble(this.posX);
        buf.writeDouble(this.posY);
        buf.writeDouble(this.posZ);
        buf.writeInt(this.strength);
        buf.writeFloat(this.motionX);
        buf.writeFloat(this.motionY);
        buf.writeFloat(this.motionZ);
        buf.writeFloat(this.r);
        buf.writeFloat(this.g);
        buf.writeFloat(this.b);
    }

    /**
     * The context is unused. The message goes straight to the client-side handler.
     */
    public static void handle(GreatBlastPacket message, IPayloadContext context) {
        ClientPacketHandler.handleGreatBlast(message);
    }

    @Override
    public Type<GreatBlastPacket> type() {
        return ArcanaPackets.GREAT_BLAST_TYPE;
    }

    /**
     * Decoding relies on the no-argument constructor to make a blank packet, which decode then
     * overwrites field by field.
     */
    public static final StreamCodec<ByteBuf, GreatBlastPacket> STREAM_CODEC = new StreamCodec<ByteBuf, GreatBlastPacket>() {
        @Override
        public GreatBlastPacket decode(ByteBuf buf) {
            GreatBlastPacket packet = new GreatBlastPacket();

            packet.decode(buf);

            return packet;
        }

        @Override
        public void encode(ByteBuf buf, GreatBlastPacket packet) {

            packet.encode(buf);
        }
    };
}
