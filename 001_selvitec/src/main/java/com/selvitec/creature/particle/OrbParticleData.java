/*
 * Holds the options for the drifting orb particle; an integer mode decides which fields are used.
 * The two public constructors create mode 0 (a target) or mode 2 (colour, scale and duration), and
 * setEase switches an existing object to mode 1 in place. Both codecs carry all ten fields
 * whatever the mode, and both decode through the private all-fields constructor, so each mode
 * survives a round trip. getType ignores the fields and returns the one drifting-orb type.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A drifting orb, in one of three modes: 0 rises drifting toward a point on the ground plane,
 * 1 eases to a target at a speed (see {@link #setEase}), 2 flies with its own motion, coloured,
 * sized and timed.
 */
public class OrbParticleData implements ParticleOptions {
    /**
     * The fields are not final because setEase rewrites the mode, the target and the speed on an
     * existing object.
     */
    private float targetX, targetY, targetZ;
    private float speed;
    private float r, g, b;
    private float scale;
    private int duration;
    private int mode;

    /**
     * group lists the fields in the private constructor's parameter order (mode, target x/y/z,
     * speed, r, g, b, scale, duration), which apply relies on when it passes OrbParticleData::new.
     */
    public static final MapCodec<OrbParticleData> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("mode").forGetter(OrbParticleData::getMode),
            Codec.FLOAT.fieldOf("target_x").forGetter(OrbParticleData::getTargetX),
            Codec.FLOAT.fieldOf("target_y").forGetter(OrbParticleData::getTargetY),
            Codec.FLOAT.fieldOf("target_z").forGetter(OrbParticleData::getTargetZ),
            Codec.FLOAT.fieldOf("speed").forGetter(OrbParticleData::getSpeed),
            Codec.FLOAT.fieldOf("r").forGetter(OrbParticleData::getR),
            Codec.FLOAT.fieldOf("g").forGetter(OrbParticleData::getG),
            Codec.FLOAT.fieldOf("b").forGetter(OrbParticleData::getB),
            Codec.FLOAT.fieldOf("scale").forGetter(OrbParticleData::getScale),
            Codec.INT.fieldOf("duration").forGetter(OrbParticleData::getDuration)
    ).apply(instance, OrbParticleData::new));

    /**
     * The reader below makes its read calls in this same order, and Java evaluates them from left
     * to right, so adding a field means changing the writer, the reader and the constructor
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbParticleData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeVarInt(d.mode);
                buf.writeFloat(d.targetX);
                buf.writeFloat(d.targetY);
                buf.writeFloat(d.targetZ);
                buf.writeFloat(d.speed);
                buf.writeFloat(d.r);
                buf.writeFloat(d.g);
                buf.writeFloat(d.b);
                buf.writeFloat(d.scale);
                buf.writeVarInt(d.duration);
            },
            buf -> new OrbParticleData(buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readVarInt()));

    private OrbParticleData(int mode, float targetX, float targetY, float targetZ, float speed,
                            float r, float g, float b, float scale, int duration) {
        this.mode = mode;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.speed = speed;
        this.r = r;
        this.g = g;
        this.b = b;
        this.scale = scale;
        this.duration = duration;
    }

    /** Mode 0: drifts toward (targetX, targetZ); the other two numbers are not used by it. */
    public OrbParticleData(float targetX, float targetZ, float unusedY, float unusedSpeed) {
        // The arguments are reordered: new OrbParticleData(1, 2, 3, 4) stores targetX 1, targetY
        // 3, targetZ 2 and speed 4, and leaves the colour, scale and duration at zero.
        this(0, targetX, unusedY, targetZ, unusedSpeed, 0, 0, 0, 0, 0);
    }

    /** Mode 2: a coloured orb of its own motion. */
    public OrbParticleData(float r, float g, float b, float scale, int duration) {
        // Mode 2 leaves the target and the speed at zero.
        this(2, 0, 0, 0, 0, r, g, b, scale, duration);
    }

    /** Switches to mode 1: easing to the target at {@code speed}. Mutates this options object. */
    public void setEase(float x, float y, float z, float speed) {
        // The object is changed in place and nothing is copied, so every holder of this instance
        // sees mode 1 from now on.
        this.mode = 1;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speed = speed;
    }

    @Override
    public ParticleType<OrbParticleData> getType() {
        return CreatureParticles.DRIFTING_ORB;
    }

    public int getMode() { return mode; }
    public float getTargetX() { return targetX; }
    public float getTargetY() { return targetY; }
    public float getTargetZ() { return targetZ; }
    public float getSpeed() { return speed; }
    public float getR() { return r; }
    public float getG() { return g; }
    public float getB() { return b; }
    public float getScale() { return scale; }
    public int getDuration() { return duration; }
}
