/*
 * Holds the settings for a soft cloud particle: colour, scale, drag, duration and an optional
 * array of destination points. CODEC reads and writes the six floats by name. STREAM_CODEC writes
 * them in a fixed order and reads them back in that same order. Both codecs build instances with a
 * null destination, so only instances constructed directly in code carry one.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class SoftCloudParticleData implements ParticleOptions {

    /**
     * May be null, and is always null in instances produced by either codec.
     */
    private final Vec3[] destination;
    /**
     * The field order here differs from the constructor's parameter order, so the apply lambda
     * reorders the decoded values into the constructor's scale, r, g, b, drag, duration order.
     */
    public static final MapCodec<SoftCloudParticleData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.fieldOf("r").forGetter(SoftCloudParticleData::getRed),
            Codec.FLOAT.fieldOf("g").forGetter(SoftCloudParticleData::getGreen),
            Codec.FLOAT.fieldOf("b").forGetter(SoftCloudParticleData::getBlue),
            Codec.FLOAT.fieldOf("scale").forGetter(SoftCloudParticleData::getScale),
            Codec.FLOAT.fieldOf("duration").forGetter(SoftCloudParticleData::getDuration),
            Codec.FLOAT.fieldOf("drag").forGetter(SoftCloudParticleData::getDrag)
    ).apply(instance, (r, g, b, scale, duration, drag) -> new SoftCloudParticleData(scale, r, g, b, drag, duration, null)));
    // The destination is not sent over the network
    public static final StreamCodec<RegistryFriendlyByteBuf, SoftCloudParticleData> STREAM_CODEC = StreamCodec.of((buf, data) -> {
        // Write order is scale, red, green, blue, drag, duration, matching the constructor's
        // parameter order so the reader can pass reads straight through.
        buf.writeFloat(data.scale);
        buf.writeFloat(data.red);
        buf.writeFloat(data.green);
        buf.writeFloat(data.blue);
        buf.writeFloat(data.drag);
        buf.writeFloat(data.duration);
    }, buf -> {
        // Java evaluates arguments left to right, so each readFloat lands in the parameter
        // matching its write position. Since all six are floats, a mismatch in order would
        // silently swap values rather than fail.
        return new SoftCloudParticleData(buf.readFloat(), buf.readFloat(), buf.readFloat(),buf.readFloat(),buf.readFloat(), buf.readFloat(), null);
    });


    private final float red;
    private final float green;
    private final float blue;
    private final float scale;
    private final float drag;
    private final float duration;

    public SoftCloudParticleData(float scale, float redIn, float greenIn, float blueIn, float drag, float duration, Vec3[] destination) {
        this.red = redIn;
        this.green = greenIn;
        this.blue = blueIn;
        this.scale = scale;
        this.drag = drag;
        this.duration = duration;
        this.destination = destination;
    }

    @Override
    public ParticleType<SoftCloudParticleData> getType() {
        return CreatureParticles.SOFT_CLOUD;
    }

    public float getScale() {
        return this.scale;
    }

    public float getRed() {
        return this.red;
    }

    public float getGreen() {
        return this.green;
    }

    public float getBlue() {
        return this.blue;
    }

    public float getDrag() {
        return drag;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Returns the stored array itself, or null when none was given.
     */
    public Vec3[] getDestination(){
        return this.destination;
    }
}
