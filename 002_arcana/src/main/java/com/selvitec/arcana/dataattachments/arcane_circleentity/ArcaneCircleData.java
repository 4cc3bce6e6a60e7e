/*
 * Holds the state of one arcane circle: an optional caster UUID, a life counter, three rotation
 * angles and a speed, a size, two RGBA colours and a fired flag. STREAM_CODEC turns this state
 * into a byte buffer and back, and copy() builds an independent twin through the full constructor.
 * Internally the caster is kept as a nullable field, but it is exposed, encoded and decoded only
 * as an Optional. Every field has a plain getter and setter, and none of them checks ranges.
 */
package com.selvitec.arcana.dataattachments.arcane_circleentity;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class ArcaneCircleData {

    /**
     * Decode must read fields in exactly the order encode writes them, and that order must match
     * the constructor's parameter list. Adding or moving a field means changing encode, decode and
     * the constructor together, or every later value is read from the wrong bytes.
     */
    public static final StreamCodec<ByteBuf, ArcaneCircleData> STREAM_CODEC = new StreamCodec<>() {
        public ArcaneCircleData decode(ByteBuf buf) {
            // Java evaluates constructor arguments left to right, so these decode calls use up the
            // buffer in the written order: the optional UUID, the int life, the floats from yaw
            // through colorA2, then the boolean.
            return new ArcaneCircleData(
                    ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf)
            );
        }

        public void encode(ByteBuf buf, ArcaneCircleData data) {
            // The optional codec writes whether a value is present before the UUID itself, so an
            // absent caster still takes up a marker in the stream.
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC).encode(buf, data.getCasterUuid());
            ByteBufCodecs.INT.encode(buf, data.getLife());
            ByteBufCodecs.FLOAT.encode(buf, data.getRotationYaw());
            ByteBufCodecs.FLOAT.encode(buf, data.getRotationRoll());
            ByteBufCodecs.FLOAT.encode(buf, data.getRotationPitch());
            ByteBufCodecs.FLOAT.encode(buf, data.getRotationSpeed());
            ByteBufCodecs.FLOAT.encode(buf, data.getCircleSize());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorR());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorG());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorB());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorA());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorR2());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorG2());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorB2());
            ByteBufCodecs.FLOAT.encode(buf, data.getColorA2());
            ByteBufCodecs.BOOL.encode(buf, data.isFired());

        }

    };

    /**
     * Null means the circle has no caster, and getCasterUuid turns that into an empty Optional.
     */
    private UUID casterUuid;
    private int life;

    private float rotationYaw;
    private float rotationRoll;
    private float rotationPitch;
    private float rotationSpeed;
    private float circleSize;

    /**
     * Both colours start at 1 in every channel, and ArcaneCircleDataStorage.read uses the same 1
     * for a missing colour key, so a new instance and a loaded one without colour keys agree.
     */
    private float colorR = 1;
    private float colorG = 1;
    private float colorB = 1;
    private float colorA = 1;
    private float colorR2 = 1;
    private float colorG2 = 1;
    private float colorB2 = 1;
    private float colorA2 = 1;

    /**
     * STREAM_CODEC carries this flag, but ArcaneCircleDataStorage neither writes nor reads it.
     */
    private boolean fired;

    /**
     * Leaves the caster null, the life, angles, speed and size at 0, the colours at 1 and fired
     * false.
     */
    public ArcaneCircleData() {
    }

    /**
     * Takes an Optional to match what the UUID codec decodes, and an empty one becomes a null
     * field. Passing a null Optional throws a NullPointerException at orElse.
     */
    public ArcaneCircleData(Optional<UUID> casterUuid, int life, float rotationYaw, float rotationRoll, float rotationPitch,
                            float rotationSpeed, float circleSize, float colorR, float colorG, float colorB,
                            float colorA, float colorR2, float colorG2, float colorB2, float colorA2, boolean fired) {
        this.casterUuid = casterUuid.orElse(null);
        this.life = life;
        this.rotationYaw = rotationYaw;
        this.rotationRoll = rotationRoll;
        this.rotationPitch = rotationPitch;
        this.rotationSpeed = rotationSpeed;
        this.circleSize = circleSize;
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
        this.colorA = colorA;
        this.colorR2 = colorR2;
        this.colorG2 = colorG2;
        this.colorB2 = colorB2;
        this.colorA2 = colorA2;
        this.fired = fired;
    }

    /**
     * Rewraps the nullable caster in an Optional so it goes through the same constructor as
     * decode. Setters called on the copy later leave this instance unchanged.
     */
    public ArcaneCircleData copy() {
        return new ArcaneCircleData(
                Optional.ofNullable(casterUuid),
                life,
                rotationYaw,
                rotationRoll,
                rotationPitch,
                rotationSpeed,
                circleSize,
                colorR,
                colorG,
                colorB,
                colorA,
                colorR2,
                colorG2,
                colorB2,
                colorA2,
                fired
        );
    }

    /**
     * Builds a fresh Optional on each call and never returns null.
     */
    public Optional<UUID> getCasterUuid() {
        return Optional.ofNullable(this.casterUuid);
    }

    /**
     * Accepts null to clear the caster.
     */
    public void setCasterUuid(UUID casterUuid) {
        this.casterUuid = casterUuid;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public float getRotationYaw() {
        return rotationYaw;
    }

    public void setRotationYaw(float rotationYaw) {
        this.rotationYaw = rotationYaw;
    }

    public float getRotationRoll() {
        return rotationRoll;
    }

    public void setRotationRoll(float rotationRoll) {
        this.rotationRoll = rotationRoll;
    }

    public float getRotationPitch() {
        return rotationPitch;
    }

    public void setRotationPitch(float rotationPitch) {
        this.rotationPitch = rotationPitch;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public float getColorR() {
        return colorR;
    }

    public void setColorR(float colorR) {
        this.colorR = colorR;
    }

    public float getColorG() {
        return colorG;
    }

    public void setColorG(float colorG) {
        this.colorG = colorG;
    }

    public float getColorB() {
        return colorB;
    }

    public void setColorB(float colorB) {
        this.colorB = colorB;
    }

    public float getColorA() {
        return colorA;
    }

    public void setColorA(float colorA) {
        this.colorA = colorA;
    }

    public float getColorR2() {
        return colorR2;
    }

    public void setColorR2(float colorR2) {
        this.colorR2 = colorR2;
    }

    public float getColorG2() {
        return colorG2;
    }

    public void setColorG2(float colorG2) {
        this.colorG2 = colorG2;
    }

    public float getColorB2() {
        return colorB2;
    }

    public void setColorB2(float colorB2) {
        this.colorB2 = colorB2;
    }

    public float getColorA2() {
        return colorA2;
    }

    public void setColorA2(float colorA2) {
        this.colorA2 = colorA2;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
