/*
 * Extends the shaped particle data with an integer trail length for ribbon particles. The
 * four-argument-group constructor chain always passes false for the parent's flag after emissive,
 * so no ribbon can set it. ribbonCodec and ribbonStreamCodec take the ribbon ParticleType to stamp
 * into each decoded object. CreatureParticles uses this to tie every ribbon type to its own
 * codecs.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class RibbonParticleData extends ShapedParticleData {
    private final int length;

    public RibbonParticleData(ParticleType<? extends RibbonParticleData> type,
                              ParticleRotation rotation,
                              double scale, double red, double green, double blue, double alpha,
                              double airDrag, double duration, boolean emissive, int length) {
        // Convenience form that supplies an empty component array.
        this(type, rotation, scale, red, green, blue, alpha, airDrag, duration, emissive, length,
                new ParticleComponent[0]);
    }

    public RibbonParticleData(ParticleType<? extends RibbonParticleData> type,
                              ParticleRotation rotation,
                              double scale, double red, double green, double blue, double alpha,
                              double airDrag, double duration, boolean emissive, int length,
                              ParticleComponent[] components) {
        super(type, rotation, scale, red, green, blue, alpha, airDrag, duration, emissive, false, components);
        this.length = length;
    }

    public int getLength() { return this.length; }

    public static MapCodec<RibbonParticleData> ribbonCodec(ParticleType<RibbonParticleData> type) {
        // The map codec keeps only scale, colour, drag, duration, emissive and length. Decoding
        // always gives a camera-facing rotation at angle 0 and no components, so a saved ribbon's
        // rotation and components are not restored.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("scale").forGetter(ShapedParticleData::getScale),
                Codec.DOUBLE.fieldOf("r").forGetter(ShapedParticleData::getRed),
                Codec.DOUBLE.fieldOf("g").forGetter(ShapedParticleData::getGreen),
                Codec.DOUBLE.fieldOf("b").forGetter(ShapedParticleData::getBlue),
                Codec.DOUBLE.fieldOf("a").forGetter(ShapedParticleData::getAlpha),
                Codec.DOUBLE.fieldOf("drag").forGetter(ShapedParticleData::getAirDrag),
                Codec.DOUBLE.fieldOf("duration").forGetter(ShapedParticleData::getDuration),
                Codec.BOOL.fieldOf("emissive").forGetter(ShapedParticleData::isEmissive),
                Codec.INT.fieldOf("length").forGetter(RibbonParticleData::getLength)
        ).apply(instance, (scale, r, g, b, a, drag, dur, emissive, length) ->
                new RibbonParticleData(type, new ParticleRotation.FaceCamera(0.0F), scale,
                        r, g, b, a, drag, dur, emissive, length, new ParticleComponent[0])));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, RibbonParticleData> ribbonStreamCodec(ParticleType<RibbonParticleData> type) {
        // Writes the shared fields through writeShared, then the length as an int; the reader
        // below must consume the shared fields in the same order before reading that int.
        return StreamCodec.of(
                (buf, p) -> { p.writeShared(buf); buf.writeInt(p.length); },
                buf -> {
                    // Values come off the wire as floats and widen to double, so a double set on
                    // the sender arrives rounded to float precision.
                    double airDrag = buf.readFloat();
                    double red = buf.readFloat(), green = buf.readFloat(), blue = buf.readFloat(), alpha = buf.readFloat();
                    String rotationType = buf.readUtf();
                    double scale = buf.readFloat();
                    double yaw = buf.readFloat(), pitch = buf.readFloat(), roll = buf.readFloat();
                    boolean emissive = buf.readBoolean();
                    double duration = buf.readFloat();
                    // This float is read only to move past it, keeping the next read aligned with
                    // the length int.
                    buf.readFloat(); // skipped
                    int ribbonLength = buf.readInt();
                    // Passes 0.0 as readRotation's last argument rather than a value from the
                    // buffer.
                    ParticleRotation rotation = ShapedParticleData.readRotation(rotationType, yaw, pitch, roll, 0.0);
                    return new RibbonParticleData(type, rotation, scale, red, green, blue, alpha, airDrag,
                            duration, emissive, ribbonLength);
                }
        );
    }
}
