/*
 * Holds the settings for one cloud particle: colour, scale, lifetime, how its size changes and its
 * air drag. It converts them in two ways, through a map codec keyed by name and through a stream
 * codec for the network. Both codec factories take the ParticleType as an argument and put it into
 * each object they decode, because neither format stores the type. Every field is final, so the
 * values cannot change after the object is built.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * A puff of cloud: colour, size, lifetime, how its size changes and its air drag.
 */
public class CloudParticleData implements ParticleOptions {

    /** How the cloud's size changes over its life. */
    public enum EnumCloudBehavior implements StringRepresentable {
        SHRINK, GROW, CONSTANT;

        /**
         * fromEnum matches strings against getSerializedName, so the accepted behaviour names are
         * "shrink", "grow" and "constant".
         */
        public static final Codec<EnumCloudBehavior> CODEC = StringRepresentable.fromEnum(EnumCloudBehavior::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Neither codec writes this field, so getType can only return it because each codec factory
     * captures the type and passes it in.
     */
    private final ParticleType<CloudParticleData> type;
    private final float r, g, b;
    private final float scale;
    private final int duration;
    private final EnumCloudBehavior behavior;
    private final float airDrag;

    public CloudParticleData(ParticleType<CloudParticleData> type, float r, float g, float b, float scale,
                             int duration, EnumCloudBehavior behavior, float airDrag) {
        this.type = type;
        this.r = r;
        this.g = g;
        this.b = b;
        this.scale = scale;
        this.duration = duration;
        this.behavior = behavior;
        this.airDrag = airDrag;
    }

    @Override
    public ParticleType<CloudParticleData> getType() {
        return type;
    }

    public float getR() { return r; }
    public float getG() { return g; }
    public float getB() { return b; }
    public float getScale() { return scale; }
    public int getDuration() { return duration; }
    public EnumCloudBehavior getBehavior() { return behavior; }
    public float getAirDrag() { return airDrag; }

    /**
     * The air drag is stored under the key "drag", not "airDrag"; the decoding lambda captures the
     * type argument for each object it builds.
     */
    public static MapCodec<CloudParticleData> codec(ParticleType<CloudParticleData> type) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.FLOAT.fieldOf("r").forGetter(CloudParticleData::getR),
                Codec.FLOAT.fieldOf("g").forGetter(CloudParticleData::getG),
                Codec.FLOAT.fieldOf("b").forGetter(CloudParticleData::getB),
                Codec.FLOAT.fieldOf("scale").forGetter(CloudParticleData::getScale),
                Codec.INT.fieldOf("duration").forGetter(CloudParticleData::getDuration),
                EnumCloudBehavior.CODEC.fieldOf("behavior").forGetter(CloudParticleData::getBehavior),
                Codec.FLOAT.fieldOf("drag").forGetter(CloudParticleData::getAirDrag)
        ).apply(instance, (r, g, b, scale, duration, behavior, drag) ->
                new CloudParticleData(type, r, g, b, scale, duration, behavior, drag)));
    }

    /** Order: r, g, b, scale, duration, behavior ordinal, drag. */
    public static StreamCodec<RegistryFriendlyByteBuf, CloudParticleData> streamCodec(ParticleType<CloudParticleData> type) {
        // The writer and the reader must keep the same field order; duration and the behaviour
        // ordinal are varints and the other fields are floats.
        return StreamCodec.of(
                (buf, d) -> {
                    buf.writeFloat(d.r);
                    buf.writeFloat(d.g);
                    buf.writeFloat(d.b);
                    buf.writeFloat(d.scale);
                    buf.writeVarInt(d.duration);
                    // The number sent depends on the enum's declaration order, so reordering
                    // SHRINK, GROW and CONSTANT changes which behaviour a given number decodes to.
                    buf.writeVarInt(d.behavior.ordinal());
                    buf.writeFloat(d.airDrag);
                },
                buf -> {
                    float r = buf.readFloat(), g = buf.readFloat(), b = buf.readFloat(), scale = buf.readFloat();
                    int duration = buf.readVarInt();
                    EnumCloudBehavior[] all = EnumCloudBehavior.values();
                    // floorMod maps any incoming number into range instead of throwing: with three
                    // values, 4 reads as GROW (index 1) and -1 reads as CONSTANT (index 2).
                    EnumCloudBehavior behavior = all[Math.floorMod(buf.readVarInt(), all.length)];
                    // Java evaluates arguments from left to right, so the drag float is read last,
                    // after the ordinal, in the same place the writer put it.
                    return new CloudParticleData(type, r, g, b, scale, duration, behavior, buf.readFloat());
                });
    }
}
