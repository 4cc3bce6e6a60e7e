/*
 * Carries a sound, its sound category, an integer position, volume and pitch, and passes the
 * decoded packet to ClientPacketHandler.faeNoiseHandler. The sound travels as its numeric id in
 * the built-in sound event registry and the category as its enum ordinal, so both ends need the
 * same registry contents and the same enum order. decode must read the fields in the order encode
 * writes them: sound, category, x, y, z, volume, pitch.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class FaeNoisePacket implements CustomPacketPayload {
    float vol;
    float pit;
    int x;
    int y;
    int z;
    SoundEvent sound;
    SoundSource cat;

    public static final StreamCodec<ByteBuf, FaeNoisePacket> STREAM_CODEC = new StreamCodec<ByteBuf, FaeNoisePacket>() {
        @Override
        public FaeNoisePacket decode(ByteBuf buf) {
            FaeNoisePacket packet = new FaeNoisePacket();
            packet.decode(buf);
            return packet;
        }
        @Override
        public void encode(ByteBuf buf, FaeNoisePacket packet) {
            packet.encode(buf);
        }
    };

    public FaeNoisePacket() {
    }

    public FaeNoisePacket(int x, int y, int z, SoundEvent sound, SoundSource cat, float vol, float pit) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.sound = sound;
        this.cat = cat;
        this.vol = vol;
        this.pit = pit;
    }

    public void decode(ByteBuf buf) {
        this.sound = (BuiltInRegistries.SOUND_EVENT.byId(buf.readInt()));
        // The category comes back by ordinal through readEnumValue, which matches the ordinal()
        // written in encode.
        this.cat = readEnumValue(SoundSource.class, buf);
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.vol = buf.readFloat();
        this.pit = buf.readFloat();
    }

    public <T extends Enum<T>> T readEnumValue(Class<T> enumClass, ByteBuf payload) {
        // The int is used directly as an index into the enum's constants, so 0 gives the first
        // constant, and any value outside 0 to length minus one throws
        // ArrayIndexOutOfBoundsException.
        return enumClass.getEnumConstants()[payload.readInt()];
    }

    public void encode(ByteBuf buf) {
        // getId gives the sound's numeric registry id; decode turns it back into the sound with
        // byId.
        buf.writeInt(BuiltInRegistries.SOUND_EVENT.getId(this.sound));
        buf.writeInt(this.cat.ordinal());
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.writeFloat(this.vol);
        buf.writeFloat(this.pit);
    }

    public static void handle(FaeNoisePacket message, IPayloadContext context) {
        ClientPacketHandler.faeNoiseHandler(message);
    }

    @Override
    public CustomPacketPayload.Type<FaeNoisePacket> type() {
        return ArcanaPackets.FAE_NOISE_TYPE;
    }
}
