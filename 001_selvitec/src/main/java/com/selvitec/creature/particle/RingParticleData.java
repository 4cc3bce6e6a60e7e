/*
 * Immutable options for a ring particle: yaw, pitch, duration, RGBA colour, scale, a camera-facing
 * flag and a size behaviour. The map codec stores the behaviour by enum name and the stream codec
 * by ordinal. getType always returns CreatureParticles.RING.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record RingParticleData(float yaw, float pitch, int duration, float r, float g, float b, float a, float scale, boolean facesCamera, EnumRingBehavior behavior) implements ParticleOptions {
    /**
     * The map fields are listed in a different order from the record, so the apply lambda reorders
     * them into the constructor; an unknown behavior name makes valueOf throw
     * IllegalArgumentException.
     */
    public static final MapCodec<RingParticleData> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                Codec.FLOAT.fieldOf("yaw").forGetter(RingParticleData::yaw),
                Codec.FLOAT.fieldOf("pitch").forGetter(RingParticleData::pitch),
                Codec.FLOAT.fieldOf("r").forGetter(RingParticleData::r),
                Codec.FLOAT.fieldOf("g").forGetter(RingParticleData::g),
                Codec.FLOAT.fieldOf("b").forGetter(RingParticleData::b),
                Codec.FLOAT.fieldOf("a").forGetter(RingParticleData::a),
                Codec.FLOAT.fieldOf("scale").forGetter(RingParticleData::scale),
                Codec.INT.fieldOf("duration").forGetter(RingParticleData::duration),
                Codec.BOOL.fieldOf("facesCamera").forGetter(RingParticleData::facesCamera),
                Codec.STRING.fieldOf("behavior").forGetter(p -> p.behavior().toString())
            ).apply(instance, (yaw, pitch, r, g, b, a, scale, duration, facesCamera, behavior) -> new RingParticleData(yaw, pitch, duration, r, g, b, a, scale, facesCamera, EnumRingBehavior.valueOf(behavior)))
    );
    /**
     * Write order is yaw, pitch, duration as an int, four colour floats, scale, facesCamera, then
     * the behavior ordinal as a VarInt; the reader must mirror it exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RingParticleData> STREAM_CODEC = StreamCodec.of(
            (buf, particle) -> {
                buf.writeFloat(particle.yaw);
                buf.writeFloat(particle.pitch);
                buf.writeInt(particle.duration);
                buf.writeFloat(particle.r);
                buf.writeFloat(particle.g);
                buf.writeFloat(particle.b);
                buf.writeFloat(particle.a);
                buf.writeFloat(particle.scale);
                buf.writeBoolean(particle.facesCamera);
                buf.writeVarInt(particle.behavior.ordinal());
            },

            buf -> {
                // Java evaluates these arguments left to right, so they match the write order; an
                // ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException.
                return new RingParticleData(
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readInt(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readFloat(),
                        buf.readBoolean(),
                        EnumRingBehavior.values()[buf.readVarInt()]
                );
            }
    );

    @Override
    public ParticleType<RingParticleData> getType() {
        return CreatureParticles.RING;
    }


    /**
     * Ordinals go on the wire, so reordering or inserting constants changes what sent ordinals
     * decode to; GROW_THEN_SHRINK, for example, is sent as 3.
     */
    public enum EnumRingBehavior{
        SHRINK,
        GROW,
        CONSTANT,
        GROW_THEN_SHRINK
    }
}
