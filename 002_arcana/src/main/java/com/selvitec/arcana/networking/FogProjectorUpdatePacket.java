/*
 * Carries every setting of a fog projector block entity together with its block position, and on
 * receipt applies those settings to the projector at that position. The codec wraps the raw buffer
 * in a FriendlyByteBuf and either fills an empty packet through decode or writes one through
 * encode; both walk the fields in one fixed order. handle runs the work through Utils.schedule on
 * the sender's level, checks that the position is set, loaded and within the sender's reach, and
 * then updateTileEntity copies every field onto the projector through its setters and calls
 * sendUpdates once at the end.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class FogProjectorUpdatePacket implements CustomPacketPayload {
    /**
     * Written and read as three separate ints; encode needs this to be non-null, and handle skips
     * the update when it is null.
     */
    BlockPos pos;

    /**
     * These starting values are overwritten by every decode and by the full constructor, so they
     * remain only on a packet built with the no-arg constructor that has not been decoded yet.
     */
    public float particle_fog_size = 8;
    /**
     * Colour channels are sent as full 4-byte ints, and this class does not limit them to any
     * range.
     */
    public int particle_fog_color_r = 229;
    public int particle_fog_color_g = 238;
    public int particle_fog_color_b = 229;
    public int particle_fog_color_a = 255;
    public float particle_fog_thickness = 0.07f;
    public float particle_fog_speed = 0.002f;
    public boolean particle_fog_random_x = true;
    public boolean particle_fog_random_y = true;
    public boolean particle_fog_random_z = true;
    public float particle_fog_direction_x = 0f;
    public float particle_fog_direction_y = 0f;
    public float particle_fog_direction_z = 0f;
    public boolean particle_fog_shaders = true;
    /**
     * The particle group takes 52 bytes on the wire: nine floats, six ints and four booleans.
     */
    public int particle_fog_frequency_num = 1;
    public int particle_fog_frequency_ticks = 20;

    /**
     * The camera group follows the particle group and takes 21 bytes: two floats, three ints and
     * one boolean, which brings the whole packet to 85 bytes with the position.
     */
    public float camera_fog_radius = 0f;
    public int camera_fog_color_r = 200;
    public int camera_fog_color_g = 200;
    public int camera_fog_color_b = 200;
    public float camera_fog_strength = 5f;
    public boolean camera_fog_toggle = false;

    public static final StreamCodec<ByteBuf, FogProjectorUpdatePacket> STREAM_CODEC = new StreamCodec<ByteBuf, FogProjectorUpdatePacket>() {
        @Override
        public FogProjectorUpdatePacket decode(ByteBuf buf) {
            FogProjectorUpdatePacket packet = new FogProjectorUpdatePacket();
            // The FriendlyByteBuf only wraps buf, so every read here advances the underlying
            // buffer.
            packet.decode(new FriendlyByteBuf(buf));
            return packet;
        }
        @Override
        public void encode(ByteBuf buf, FogProjectorUpdatePacket packet) {
            packet.encode(new FriendlyByteBuf(buf));
        }
    };
    /**
     * Used by the codec, which then calls decode to set every field, including pos.
     */
    public FogProjectorUpdatePacket(){}

    public FogProjectorUpdatePacket(BlockPos pos, float particle_fog_size, int particle_fog_color_r, int particle_fog_color_g, int particle_fog_color_b,
                                    int particle_fog_color_a, float particle_fog_thickness, float particle_fog_speed, boolean particle_fog_random_x,
                                    boolean particle_fog_random_y, boolean particle_fog_random_z, float particle_fog_direction_x,
                                    float particle_fog_direction_y, float particle_fog_direction_z, boolean particle_fog_shaders,
                                    int particle_fog_frequency_num, int particle_fog_frequency_ticks, float camera_fog_radius, int camera_fog_color_r,
                                    int camera_fog_color_g, int camera_fog_color_b, float camera_fog_strength, boolean camera_fog_toggle){
        this.pos = pos;

        this.particle_fog_size = particle_fog_size;
        this.particle_fog_color_r = particle_fog_color_r;
        this.particle_fog_color_g = particle_fog_color_g;
        this.particle_fog_color_b = particle_fog_color_b;
        this.particle_fog_color_a = particle_fog_color_a;
        this.particle_fog_thickness = particle_fog_thickness;
        this.particle_fog_speed = particle_fog_speed;
        this.particle_fog_random_x = particle_fog_random_x;
        this.particle_fog_random_y = particle_fog_random_y;
        this.particle_fog_random_z = particle_fog_random_z;
        this.particle_fog_direction_x = particle_fog_direction_x;
        this.particle_fog_direction_y = particle_fog_direction_y;
        this.particle_fog_direction_z = particle_fog_direction_z;
        this.particle_fog_shaders = particle_fog_shaders;
        this.particle_fog_frequency_num = particle_fog_frequency_num;
        this.particle_fog_frequency_ticks = particle_fog_frequency_ticks;

        this.camera_fog_radius = camera_fog_radius;
        this.camera_fog_color_r = camera_fog_color_r;
        this.camera_fog_color_g = camera_fog_color_g;
        this.camera_fog_color_b = camera_fog_color_b;
        this.camera_fog_strength = camera_fog_strength;
        this.camera_fog_toggle = camera_fog_toggle;
    }

    public void decode(FriendlyByteBuf buf){
        // Reads x, y and z in the order encode writes them, taking the first 12 bytes.
        this.pos = new BlockPos(buf.readInt(),buf.readInt(),buf.readInt());

        // Every read must line up with the matching write in encode; moving or dropping one field
        // on either side shifts all later values into the wrong fields.
        this.particle_fog_size = buf.readFloat();
        this.particle_fog_color_r = buf.readInt();
        this.particle_fog_color_g = buf.readInt();
        this.particle_fog_color_b = buf.readInt();
        this.particle_fog_color_a = buf.readInt();
        this.particle_fog_thickness = buf.readFloat();
        this.particle_fog_speed = buf.readFloat();
        this.particle_fog_random_x = buf.readBoolean();
        this.particle_fog_random_y = buf.readBoolean();
        this.particle_fog_random_z = buf.readBoolean();
        this.particle_fog_direction_x = buf.readFloat();
        this.particle_fog_direction_y = buf.readFloat();
        this.particle_fog_direction_z = buf.readFloat();
        this.particle_fog_shaders = buf.readBoolean();
        this.particle_fog_frequency_num = buf.readInt();
        this.particle_fog_frequency_ticks = buf.readInt();

        // The camera fields are read only after all particle fields, matching the order in encode.
        this.camera_fog_radius = buf.readFloat();
        this.camera_fog_color_r = buf.readInt();
        this.camera_fog_color_g = buf.readInt();
        this.camera_fog_color_b = buf.readInt();
        this.camera_fog_strength = buf.readFloat();
        this.camera_fog_toggle = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf){
        // Throws if pos is null, so a packet must have its position set before it is encoded.
        buf.writeInt(this.pos.getX());
        buf.writeInt(this.pos.getY());
        buf.writeInt(this.pos.getZ());

        buf.writeFloat(this.particle_fog_size);
        buf.writeInt(this.particle_fog_color_r);
        buf.writeInt(this.particle_fog_color_g);
        buf.writeInt(this.particle_fog_color_b);
        buf.writeInt(this.particle_fog_color_a);
        buf.writeFloat(this.particle_fog_thickness);
        buf.writeFloat(this.particle_fog_speed);
        buf.writeBoolean(this.particle_fog_random_x);
        buf.writeBoolean(this.particle_fog_random_y);
        buf.writeBoolean(this.particle_fog_random_z);
        buf.writeFloat(this.particle_fog_direction_x);
        buf.writeFloat(this.particle_fog_direction_y);
        buf.writeFloat(this.particle_fog_direction_z);
        buf.writeBoolean(this.particle_fog_shaders);
        buf.writeInt(this.particle_fog_frequency_num);
        buf.writeInt(this.particle_fog_frequency_ticks);

        buf.writeFloat(this.camera_fog_radius);
        buf.writeInt(this.camera_fog_color_r);
        buf.writeInt(this.camera_fog_color_g);
        buf.writeInt(this.camera_fog_color_b);
        buf.writeFloat(this.camera_fog_strength);
        buf.writeBoolean(this.camera_fog_toggle);
    }

    public static void handle(FogProjectorUpdatePacket message, IPayloadContext context){
        // The cast expects this packet to arrive from a client on the server, where the context's
        // player is a ServerPlayer.
        ServerPlayer sender = (ServerPlayer)context.player();
        // Runs the update later as a task on the sender's level instead of directly in the network
        // handler, and the checks below are made inside that task.
        Utils.schedule(sender.level(), () -> {
            // The level is read from the context again inside the task, at the time the task runs.
            Level world = context.player().level();
            // A null position, an unloaded chunk, or a block beyond the sender's reach (allowed
            // one extra block here) each leave the projector unchanged.
            if (message.pos != null && world.isLoaded(message.pos) && sender.canInteractWithBlock(message.pos, 1.0)) {
                updateTileEntity(message, world);
            }
        });
    }

    public static void updateTileEntity(FogProjectorUpdatePacket message, Level world){
        // instanceof is false for null and for any other kind of block entity, so only a fog
        // projector at that position gets updated.
        if (world.getBlockEntity(message.pos) instanceof FogProjectorTileEntity){
            FogProjectorTileEntity projector = (FogProjectorTileEntity) world.getBlockEntity(message.pos);
            if (projector != null) {
                // Every setter runs before sendUpdates, so the projector already holds the full
                // new state when sendUpdates is called.
                projector.set_particle_fog_size(message.particle_fog_size);
                projector.set_particle_fog_color_r(message.particle_fog_color_r);
                projector.set_particle_fog_color_g(message.particle_fog_color_g);
                projector.set_particle_fog_color_b(message.particle_fog_color_b);
                projector.set_particle_fog_color_a(message.particle_fog_color_a);
                projector.set_particle_fog_thickness(message.particle_fog_thickness);
                projector.set_particle_fog_speed(message.particle_fog_speed);
                projector.set_particle_fog_random_x(message.particle_fog_random_x);
                projector.set_particle_fog_random_y(message.particle_fog_random_y);
                projector.set_particle_fog_random_z(message.particle_fog_random_z);
                projector.set_particle_fog_direction_x(message.particle_fog_direction_x);
                projector.set_particle_fog_direction_y(message.particle_fog_direction_y);
                projector.set_particle_fog_direction_z(message.particle_fog_direction_z);
                projector.set_particle_fog_shaders(message.particle_fog_shaders);
                projector.set_particle_fog_frequency_num(message.particle_fog_frequency_num);
                projector.set_particle_fog_frequency_ticks(message.particle_fog_frequency_ticks);

                // Camera settings are applied in the same call and take effect together with the
                // particle settings.
                projector.set_camera_fog_radius(message.camera_fog_radius);
                projector.set_camera_fog_color_r(message.camera_fog_color_r);
                projector.set_camera_fog_color_g(message.camera_fog_color_g);
                projector.set_camera_fog_color_b(message.camera_fog_color_b);
                projector.set_camera_fog_strength(message.camera_fog_strength);
                projector.set_camera_fog_toggle(message.camera_fog_toggle);

                // Called once after all setters, rather than once for each value.
                projector.sendUpdates();
            }
        }
    }

    @Override
    public Type<FogProjectorUpdatePacket> type() {
        return ArcanaPackets.FOG_PROJECTOR_UPDATE_TYPE;
    }
}
