/*
 * Holds every option of a shaped particle and turns it into JSON or network bytes and back.
 * writeShared flattens the rotation into a type name, three float slots and a face-camera angle.
 * The stream codec's reader reads those slots back in the same order, and readRotation rebuilds
 * the rotation from them. Neither codec carries components, so every decoded instance gets an
 * empty component array, and the JSON codec also drops the rotation, so JSON data always faces the
 * camera at angle 0. On the wire every double is narrowed to a float, so a network round trip can
 * lose precision.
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

/**
 * The options of a shaped particle: rotation, scale, colour, drag, lifetime, glow, collision and
 * the components that animate it. Components live only where the particle is made; the codecs
 * carry the rest.
 */
public class ShapedParticleData implements ParticleOptions {
    /**
     * Given by whichever codec factory built this data, so getType reports the registered type the
     * codec belongs to.
     */
    private final ParticleType<? extends ShapedParticleData> type;
    private final ParticleRotation rotation;
    private final double scale;
    private final double red, green, blue, alpha;
    private final double airDrag;
    private final double duration;
    private final boolean emissive;
    private final boolean canCollide;
    /**
     * getComponents hands back this very array, so changes made through it show in this data.
     */
    private final ParticleComponent[] components;

    public ShapedParticleData(ParticleType<? extends ShapedParticleData> type, ParticleRotation rotation,
                              double scale, double red, double green, double blue, double alpha,
                              double airDrag, double duration, boolean emissive, boolean canCollide,
                              ParticleComponent[] components) {
        this.type = type;
        this.rotation = rotation;
        this.scale = scale;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.airDrag = airDrag;
        this.duration = duration;
        this.emissive = emissive;
        this.canCollide = canCollide;
        this.components = components;
    }

    @Override
    public ParticleType<?> getType() {
        return type;
    }

    public ParticleRotation getRotation() { return rotation; }
    public double getScale() { return scale; }
    public double getRed() { return red; }
    public double getGreen() { return green; }
    public double getBlue() { return blue; }
    public double getAlpha() { return alpha; }
    public double getAirDrag() { return airDrag; }
    public double getDuration() { return duration; }
    public boolean isEmissive() { return emissive; }
    public boolean getCanCollide() { return canCollide; }
    public ParticleComponent[] getComponents() { return components; }

    /**
     * Writes the fields all shaped data share, in the order subclasses read them: drag, r, g, b,
     * a, rotation type, scale, yaw, pitch, roll, emissive, duration, face-camera angle.
     */
    public void writeShared(RegistryFriendlyByteBuf buf) {
        // All four slots start at zero so the unused ones are still written; an EulerAngles writes
        // faceAngle 0, and a FaceCamera writes yaw, pitch and roll as 0.
        float yaw = 0, pitch = 0, roll = 0, faceAngle = 0;
        if (rotation instanceof ParticleRotation.EulerAngles e) {
            yaw = e.yaw;
            pitch = e.pitch;
            roll = e.roll;
        } else if (rotation instanceof ParticleRotation.OrientVector o) {
            // An orientation direction travels in the yaw, pitch and roll slots (x, y, z in that
            // order), and the "orient" case of readRotation puts them back into a Vec3.
            yaw = (float) o.orientation.x;
            pitch = (float) o.orientation.y;
            roll = (float) o.orientation.z;
        } else if (rotation instanceof ParticleRotation.FaceCamera f) {
            faceAngle = f.faceCameraAngle;
        }
        // This order must match the reader in streamCodec field for field; moving one write
        // without the matching read shifts every later value.
        buf.writeFloat((float) airDrag);
        buf.writeFloat((float) red);
        buf.writeFloat((float) green);
        buf.writeFloat((float) blue);
        buf.writeFloat((float) alpha);
        // The type name is what lets readRotation tell whether the three slots hold angles or a
        // direction.
        buf.writeUtf(rotation.type());
        buf.writeFloat((float) scale);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(roll);
        buf.writeBoolean(emissive);
        buf.writeFloat((float) duration);
        buf.writeFloat(faceAngle);
    }

    /** The rotation written as {@code type}; an unknown type faces the camera. */
    public static ParticleRotation readRotation(String type, double yaw, double pitch, double roll, double faceCameraAngle) {
        // Example: type "euler" with slots 0.5, 1, 0 gives EulerAngles(0.5F, 1F, 0F), and the face
        // angle is ignored; "face_camera" and any unrecognised name both fall through to the
        // default.
        return switch (type) {
            case "euler" -> new ParticleRotation.EulerAngles((float) yaw, (float) pitch, (float) roll);
            case "orient" -> new ParticleRotation.OrientVector(new Vec3(yaw, pitch, roll));
            default -> new ParticleRotation.FaceCamera((float) faceCameraAngle);
        };
    }

    /** The JSON form: no rotation (faces the camera) and no components. */
    public static MapCodec<ShapedParticleData> codec(ParticleType<ShapedParticleData> type) {
        // Nine fields, all required except "can_collide", which defaults to false when absent, so
        // a JSON object missing any other key fails to decode. Encoding then decoding turns any
        // rotation into FaceCamera(0) and empties the components.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("scale").forGetter(ShapedParticleData::getScale),
                Codec.DOUBLE.fieldOf("r").forGetter(ShapedParticleData::getRed),
                Codec.DOUBLE.fieldOf("g").forGetter(ShapedParticleData::getGreen),
                Codec.DOUBLE.fieldOf("b").forGetter(ShapedParticleData::getBlue),
                Codec.DOUBLE.fieldOf("a").forGetter(ShapedParticleData::getAlpha),
                Codec.DOUBLE.fieldOf("drag").forGetter(ShapedParticleData::getAirDrag),
                Codec.DOUBLE.fieldOf("duration").forGetter(ShapedParticleData::getDuration),
                Codec.BOOL.fieldOf("emissive").forGetter(ShapedParticleData::isEmissive),
                Codec.BOOL.optionalFieldOf("can_collide", false).forGetter(ShapedParticleData::getCanCollide)
        ).apply(instance, (scale, r, g, b, a, drag, duration, emissive, collide) ->
                new ShapedParticleData(type, new ParticleRotation.FaceCamera(0F), scale, r, g, b, a, drag, duration,
                        emissive, collide, new ParticleComponent[0])));
    }

    /** The shared fields, then the collision flag; components are not sent. */
    public static StreamCodec<RegistryFriendlyByteBuf, ShapedParticleData> streamCodec(ParticleType<ShapedParticleData> type) {
        // StreamCodec.of takes the encoder first and the decoder second.
        return StreamCodec.of(
                (buf, data) -> {
                    data.writeShared(buf);
                    // The collision flag comes after the shared block and is the last value the
                    // reader takes.
                    buf.writeBoolean(data.canCollide);
                },
                buf -> {
                    // Reads in writeShared's order; each value comes off the wire as a float and
                    // is widened back to double.
                    double drag = buf.readFloat();
                    double r = buf.readFloat(), g = buf.readFloat(), b = buf.readFloat(), a = buf.readFloat();
                    String rotationType = buf.readUtf();
                    double scale = buf.readFloat();
                    double yaw = buf.readFloat(), pitch = buf.readFloat(), roll = buf.readFloat();
                    boolean emissive = buf.readBoolean();
                    double duration = buf.readFloat();
                    double faceAngle = buf.readFloat();
                    boolean collide = buf.readBoolean();
                    // Only the slots that readRotation's chosen case uses matter; for example,
                    // yaw, pitch and roll are dropped for a face-camera rotation.
                    return new ShapedParticleData(type, readRotation(rotationType, yaw, pitch, roll, faceAngle),
                            scale, r, g, b, a, drag, duration, emissive, collide, new ParticleComponent[0]);
                });
    }
}
