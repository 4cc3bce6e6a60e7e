/*
 * Holds a blade's per-item activity state as an immutable record with three codec paths, each of
 * which rejects NaN in the three float components. CODEC maps each component to an optional
 * snake_case field whose default matches DEFAULT, and runs notNaN on the floats. STREAM_CODEC
 * writes the thirteen components untagged in declaration order and checks each decoded float
 * through received. The compact constructor repeats the NaN check, so every with* copy and every
 * direct construction is covered too.
 */
package com.selvitec.blade.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Blade activity state, persisted and synchronized to clients as an
 * item component. Its float fields must never be NaN.
 */
public record BladeActivity(
        long lastActionTime,
        int targetEntityId,
        boolean onClick,
        float fallDecreaseRate,
        boolean isCharged,
        float attackAmplifier,
        String currentCombo,
        String lastPosHash,
        boolean hasShield,
        int killCount,
        float damage,
        boolean isBroken,
        int soulPoints) {

    /**
     * Each value here equals the matching optionalFieldOf default in CODEC, so decoding an empty
     * map gives a record equal to DEFAULT.
     */
    public static final BladeActivity DEFAULT =
            new BladeActivity(0L, -1, false, 0.0f, false, 0.0f, "none", "", false, 0, 0.0f, false, 0);

    /**
     * The validate step sits inside optionalFieldOf, so a float that is present is checked on the
     * way in and out. The constructor check still runs after apply, as a backstop.
     */
    public static final Codec<BladeActivity> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("last_action_time", 0L).forGetter(BladeActivity::lastActionTime),
            Codec.INT.optionalFieldOf("target_entity_id", -1).forGetter(BladeActivity::targetEntityId),
            Codec.BOOL.optionalFieldOf("on_click", false).forGetter(BladeActivity::onClick),
            Codec.FLOAT.validate(BladeActivity::notNaN).optionalFieldOf("fall_decrease_rate", 0.0f).forGetter(BladeActivity::fallDecreaseRate),
            Codec.BOOL.optionalFieldOf("is_charged", false).forGetter(BladeActivity::isCharged),
            Codec.FLOAT.validate(BladeActivity::notNaN).optionalFieldOf("attack_amplifier", 0.0f).forGetter(BladeActivity::attackAmplifier),
            Codec.STRING.optionalFieldOf("current_combo", "none").forGetter(BladeActivity::currentCombo),
            Codec.STRING.optionalFieldOf("last_pos_hash", "").forGetter(BladeActivity::lastPosHash),
            Codec.BOOL.optionalFieldOf("has_shield", false).forGetter(BladeActivity::hasShield),
            Codec.INT.optionalFieldOf("kill_count", 0).forGetter(BladeActivity::killCount),
            Codec.FLOAT.validate(BladeActivity::notNaN).optionalFieldOf("damage", 0.0f).forGetter(BladeActivity::damage),
            Codec.BOOL.optionalFieldOf("is_broken", false).forGetter(BladeActivity::isBroken),
            Codec.INT.optionalFieldOf("soul_points", 0).forGetter(BladeActivity::soulPoints)
    ).apply(instance, BladeActivity::new));

    /**
     * The wire format carries no field names, so its meaning rests entirely on order. The encoder
     * and the decoder must list the components in the same sequence, and adding a component means
     * inserting it at the same position in both lambdas.
     */
    public static final StreamCodec<ByteBuf, BladeActivity> STREAM_CODEC = StreamCodec.of(
            (buf, a) -> {
                // Encoding needs no NaN check, because the compact constructor already keeps NaN
                // out of every instance.
                ByteBufCodecs.LONG.encode(buf, a.lastActionTime());
                ByteBufCodecs.INT.encode(buf, a.targetEntityId());
                ByteBufCodecs.BOOL.encode(buf, a.onClick());
                ByteBufCodecs.FLOAT.encode(buf, a.fallDecreaseRate());
                ByteBufCodecs.BOOL.encode(buf, a.isCharged());
                ByteBufCodecs.FLOAT.encode(buf, a.attackAmplifier());
                ByteBufCodecs.STRING_UTF8.encode(buf, a.currentCombo());
                ByteBufCodecs.STRING_UTF8.encode(buf, a.lastPosHash());
                ByteBufCodecs.BOOL.encode(buf, a.hasShield());
                ByteBufCodecs.INT.encode(buf, a.killCount());
                ByteBufCodecs.FLOAT.encode(buf, a.damage());
                ByteBufCodecs.BOOL.encode(buf, a.isBroken());
                ByteBufCodecs.INT.encode(buf, a.soulPoints());
            },
            buf -> new BladeActivity(
                    ByteBufCodecs.LONG.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    received(ByteBufCodecs.FLOAT.decode(buf), "fall_decrease_rate"),
                    ByteBufCodecs.BOOL.decode(buf),
                    received(ByteBufCodecs.FLOAT.decode(buf), "attack_amplifier"),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    received(ByteBufCodecs.FLOAT.decode(buf), "damage"),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.INT.decode(buf)));

    /** Rejects a NaN float read off the wire with a decoder error. */
    static float received(float value, String field) {
        // Checking each float as it is read stops decoding at the first bad field and names it. It
        // also raises the network layer's own DecoderException rather than the constructor's
        // IllegalArgumentException.
        if (Float.isNaN(value)) throw new DecoderException("selvitec blade component carries NaN in " + field);
        return value;
    }

    public BladeActivity {
        // Only NaN is rejected; infinities and negative values pass.
        if (Float.isNaN(fallDecreaseRate) || Float.isNaN(attackAmplifier) || Float.isNaN(damage)) {
            throw new IllegalArgumentException("blade activity floats must not be NaN");
        }
    }

    static DataResult<Float> notNaN(Float value) {
        // The message supplier is lazy, so the text is built only when the error is reported.
        return Float.isNaN(value) ? DataResult.error(() -> "must not be NaN") : DataResult.success(value);
    }

    /** @return a copy with lastActionTime replaced. */
    public BladeActivity withLastActionTime(long v) {
        // Each with* method rebuilds all thirteen components with exactly one replaced. The
        // rebuild passes through the compact constructor, so a NaN argument to a float setter
        // throws IllegalArgumentException.
        return new BladeActivity(v, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with targetEntityId replaced. */
    public BladeActivity withTargetEntityId(int v) {
        return new BladeActivity(lastActionTime, v, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with onClick replaced. */
    public BladeActivity withOnClick(boolean v) {
        return new BladeActivity(lastActionTime, targetEntityId, v, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with fallDecreaseRate replaced. */
    public BladeActivity withFallDecreaseRate(float v) {
        // Passing Float.NaN here throws, just as the wire and CODEC paths reject it.
        return new BladeActivity(lastActionTime, targetEntityId, onClick, v, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with isCharged replaced. */
    public BladeActivity withCharged(boolean v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, v, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with attackAmplifier replaced. */
    public BladeActivity withAttackAmplifier(float v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, v, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with currentCombo replaced. */
    public BladeActivity withCurrentCombo(String v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, v, lastPosHash, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with lastPosHash replaced. */
    public BladeActivity withLastPosHash(String v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, v, hasShield, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with hasShield replaced. */
    public BladeActivity withHasShield(boolean v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, v, killCount, damage, isBroken, soulPoints);
    }
    /** @return a copy with killCount replaced. */
    public BladeActivity withKillCount(int v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, v, damage, isBroken, soulPoints);
    }
    /** @return a copy with damage replaced. */
    public BladeActivity withDamage(float v) {
        // The same NaN rule applies: withDamage(Float.NaN) throws rather than storing the value.
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, v, isBroken, soulPoints);
    }
    /** @return a copy with isBroken replaced. */
    public BladeActivity withBroken(boolean v) {
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, v, soulPoints);
    }
    /** @return a copy with soulPoints replaced. */
    public BladeActivity withSoulPoints(int v) {
        // The last copy method swaps the final component; keep every new BladeActivity(...) call
        // in declaration order when adding fields.
        return new BladeActivity(lastActionTime, targetEntityId, onClick, fallDecreaseRate, isCharged, attackAmplifier, currentCombo, lastPosHash, hasShield, killCount, damage, isBroken, v);
    }
}
