/*
 * Sent from the caster's client, carrying the mind entity's id, position, velocity, yaw and pitch
 * as an int, six doubles and two floats. On the server, STREAM_CODEC rebuilds it through an empty
 * instance and decode. handle looks up the entity in the sender's level and, when the sender owns
 * it, passes the whole packet to the entity's updatePacket.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Where the caster's client moved their displaced mind: its position, motion and rotation. The
 * client drives the mind entity, so the server takes these as they come from its owner.
 */
public class MentalDisplacementUpdatePacket implements CustomPacketPayload {
    /**
     * Network id of the mind entity. The server resolves it in the sender's level.
     */
    public int entityId;
    public double x;
    public double y;
    public double z;
    /**
     * Velocity components, sent after the position.
     */
    public double vx;
    public double vy;
    public double vz;
    public float yaw;
    public float pitch;

    /**
     * For STREAM_CODEC, where decode sets every field.
     */
    public MentalDisplacementUpdatePacket() {
    }

    /**
     * Keeps only the entity's id; the entity object itself is not sent.
     */
    public MentalDisplacementUpdatePacket(MentalDisplacementEntity entity, double x, double y, double z, double vx, double vy, double vz,
            float yaw, float pitch) {
        this.entityId = entity.getId();
        this.x = x;
        this.y = y;
        this.z = z;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * One int, six doubles and two floats make 4 + 48 + 8 = 60 bytes, in encode's order.
     */
    public void decode(ByteBuf buf) {
        this.entityId = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.vx = buf.readDouble();
        this.vy = buf.readDouble();
        this.vz = buf.readDouble();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeDouble(this.x);
        buf.writeDouble(this.y);
        buf.writeDouble(this.z);
        buf.writeDouble(this.vx);
        buf.writeDouble(this.vy);
        buf.writeDouble(this.vz);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.pitch);
    }

    /** Only the mind's owner may move it. */
    public static void handle(MentalDisplacementUpdatePacket message, IPayloadContext context) {
        // The player who sent the packet, not looked up from the message, so ownership is checked
        // against the real sender.
        Player player = context.player();
        // Fails for an unknown id, for an entity of another type, or for a mind whose owner id
        // differs from the sender's UUID; in each case nothing happens.
        if (player.level().getEntity(message.entityId) instanceof MentalDisplacementEntity mind
                && player.getUUID().equals(mind.getOwnerId())) {
            // The entity decides how to apply the position, motion and rotation values.
            mind.updatePacket(message);
        }
    }

    @Override
    public Type<MentalDisplacementUpdatePacket> type() {
        return ArcanaPackets.MENTAL_DISPLACEMENT_UPDATE_TYPE;
    }

    public static final StreamCodec<ByteBuf, MentalDisplacementUpdatePacket> STREAM_CODEC = new StreamCodec<ByteBuf, MentalDisplacementUpdatePacket>() {
        @Override
        public MentalDisplacementUpdatePacket decode(ByteBuf buf) {
            MentalDisplacementUpdatePacket packet = new MentalDisplacementUpdatePacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, MentalDisplacementUpdatePacket packet) {
            packet.encode(buf);
        }
    };
}
