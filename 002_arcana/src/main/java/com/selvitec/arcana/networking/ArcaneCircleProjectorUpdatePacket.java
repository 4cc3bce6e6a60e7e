/*
 * Carries a circle projector's full set of settings from a client to the server and applies them
 * there. The sending side fills the public fields through the long constructor, and the receiving
 * side gets them from STREAM_CODEC, which makes an empty packet and lets decode fill it. Nothing
 * in the bytes names a field, so encode and decode must keep the same order and widths. handle
 * checks the target block and the sender first, then copies each value into the projector's pv
 * settings and calls sendUpdates.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Every setting of a circle projector as edited in its screen, for the server to apply to the
 * projector at {@code pos} if the sender may edit it.
 */
public class ArcaneCircleProjectorUpdatePacket implements CustomPacketPayload {
    /**
     * Colour channels, sent as four full ints and copied unchanged to pv.cr, cg, cb and ca; no
     * range is checked here.
     */
    public int r;
    public int g;
    public int b;
    public int a;
    public float x;
    public float y;
    public float z;
    public float size;
    public float speed;
    public float yaw;
    public float pitch;
    public float ring;
    /**
     * Copied to pv.showCircle and pv.showRing.
     */
    public boolean sc;
    public boolean sr;
    /**
     * Position of the projector to edit, sent packed into one long. encode calls asLong on it, so
     * it must be set before sending.
     */
    public BlockPos pos;
    /**
     * Copied unchanged to pv.image and pv.runes.
     */
    public int image;
    public int runes;
    public float height;
    /**
     * yspeed goes to pv.cyawspeed, pspeed to pv.cpitspeed and roffset to pv.rotationoffset; the
     * field names differ from the pv names.
     */
    public float yspeed;
    public float pspeed;
    public float roffset;
    public float prepitch;
    public float preyaw;
    public float orbitspeed;
    /**
     * gifspeed goes to pv.gif_speed and gl to pv.gif_layer.
     */
    public float gifspeed;
    public boolean gl;

    /**
     * Used only by STREAM_CODEC before decode fills every field; until then pos is null.
     */
    public ArcaneCircleProjectorUpdatePacket() {
    }

    public ArcaneCircleProjectorUpdatePacket(int r, int g, int b, int a, float x, float y, float z, float size, float speed, float yaw, float pitch, float ring, boolean sc, boolean sr, BlockPos pos, int image, int runes, float height, float yspeed, float pspeed, float roffset, float prepitch, float preyaw, float orbitspeed, float gifspeed, boolean gl) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.speed = speed;
        this.yaw = yaw;
        this.pitch = pitch;
        this.ring = ring;
        this.sc = sc;
        this.sr = sr;
        this.pos = pos;
        this.image = image;
        this.runes = runes;
        this.height = height;
        this.yspeed = yspeed;
        this.pspeed = pspeed;
        this.roffset = roffset;
        this.prepitch = prepitch;
        this.preyaw = preyaw;
        this.orbitspeed = orbitspeed;
        this.gifspeed = gifspeed;
        this.gl = gl;
    }

    /**
     * Reads four ints, eight floats, two booleans, a long, two ints, eight floats and a boolean.
     * That is 16 + 32 + 2 + 8 + 8 + 32 + 1 = 99 bytes, in exactly the order encode writes them.
     */
    public void decode(ByteBuf buf) {
        this.r = buf.readInt();
        this.g = buf.readInt();
        this.b = buf.readInt();
        this.a = buf.readInt();
        this.x = buf.readFloat();
        this.y = buf.readFloat();
        this.z = buf.readFloat();
        this.size = buf.readFloat();
        this.speed = buf.readFloat();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        this.ring = buf.readFloat();
        this.sc = buf.readBoolean();
        this.sr = buf.readBoolean();
        // Turns the packed long back into a position with BlockPos.of, the inverse of asLong in
        // encode.
        this.pos = BlockPos.of(buf.readLong());
        this.image = buf.readInt();
        this.runes = buf.readInt();
        this.height = buf.readFloat();
        this.yspeed = buf.readFloat();
        this.pspeed = buf.readFloat();
        this.roffset = buf.readFloat();
        this.prepitch = buf.readFloat();
        this.preyaw = buf.readFloat();
        this.orbitspeed = buf.readFloat();
        this.gifspeed = buf.readFloat();
        this.gl = buf.readBoolean();
    }

    /**
     * Must mirror decode field for field. Adding, moving or retyping one write without the
     * matching read shifts every later field on the other side.
     */
    public void encode(ByteBuf buf) {
        buf.writeInt(this.r);
        buf.writeInt(this.g);
        buf.writeInt(this.b);
        buf.writeInt(this.a);
        buf.writeFloat(this.x);
        buf.writeFloat(this.y);
        buf.writeFloat(this.z);
        buf.writeFloat(this.size);
        buf.writeFloat(this.speed);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.pitch);
        buf.writeFloat(this.ring);
        buf.writeBoolean(this.sc);
        buf.writeBoolean(this.sr);
        buf.writeLong(this.pos.asLong());
        buf.writeInt(this.image);
        buf.writeInt(this.runes);
        buf.writeFloat(this.height);
        buf.writeFloat(this.yspeed);
        buf.writeFloat(this.pspeed);
        buf.writeFloat(this.roffset);
        buf.writeFloat(this.prepitch);
        buf.writeFloat(this.preyaw);
        buf.writeFloat(this.orbitspeed);
        buf.writeFloat(this.gifspeed);
        buf.writeBoolean(this.gl);
    }

    /**
     * The cast assumes the packet arrives on the server from a player, since sendUpdates and the
     * edit check work on server state.
     */
    public static void handle(ArcaneCircleProjectorUpdatePacket message, IPayloadContext context) {
        ServerPlayer sender = (ServerPlayer) context.player();
        Level world = sender.level();
        // Every check must pass, or the packet is dropped without a reply. isLoaded comes first,
        // so getBlockEntity is only asked about a loaded position. canInteractWithBlock allows one
        // block beyond normal reach. The instanceof check covers a different block being there,
        // and canEdit decides whether this sender may change this projector.
        if (world.isLoaded(message.pos) && sender.canInteractWithBlock(message.pos, 1.0)
                && world.getBlockEntity(message.pos) instanceof ArcaneCircleProjectorTileEntity projector
                && ArcaneCircleProjectorTileEntity.canEdit(sender, projector)) {
            // Each message field overwrites its pv counterpart with no clamping, so the projector
            // takes whatever values the screen sent.
            projector.pv.cr = message.r;
            projector.pv.cg = message.g;
            projector.pv.cb = message.b;
            projector.pv.ca = message.a;
            projector.pv.cx = message.x;
            projector.pv.cy = message.y;
            projector.pv.cz = message.z;
            projector.pv.csize = message.size;
            projector.pv.cspeed = message.speed;
            projector.pv.cyaw = message.yaw;
            projector.pv.cpitch = message.pitch;
            projector.pv.cringangle = message.ring;
            projector.pv.showCircle = message.sc;
            projector.pv.showRing = message.sr;
            projector.pv.image = message.image;
            projector.pv.runes = message.runes;
            projector.pv.height = message.height;
            projector.pv.cyawspeed = message.yspeed;
            projector.pv.cpitspeed = message.pspeed;
            projector.pv.rotationoffset = message.roffset;
            projector.pv.cprepitch = message.prepitch;
            projector.pv.cpreyaw = message.preyaw;
            projector.pv.corbitspeed = message.orbitspeed;
            projector.pv.gif_speed = message.gifspeed;
            projector.pv.gif_layer = message.gl;
            // Called once, after every field has been assigned, so the change goes out from the
            // projector with the full new set of values.
            projector.sendUpdates();
        }
    }

    @Override
    public Type<ArcaneCircleProjectorUpdatePacket> type() {
        return ArcanaPackets.ARCANE_CIRCLE_PROJECTOR_UPDATE_TYPE;
    }

    /**
     * Delegates to the instance methods, so the byte layout is defined only by encode and decode
     * above.
     */
    public static final StreamCodec<ByteBuf, ArcaneCircleProjectorUpdatePacket> STREAM_CODEC = new StreamCodec<ByteBuf, ArcaneCircleProjectorUpdatePacket>() {
        @Override
        public ArcaneCircleProjectorUpdatePacket decode(ByteBuf buf) {
            ArcaneCircleProjectorUpdatePacket packet = new ArcaneCircleProjectorUpdatePacket();
            packet.decode(buf);
            return packet;
        }

        @Override
        public void encode(ByteBuf buf, ArcaneCircleProjectorUpdatePacket packet) {
            packet.encode(buf);
        }
    };
}
