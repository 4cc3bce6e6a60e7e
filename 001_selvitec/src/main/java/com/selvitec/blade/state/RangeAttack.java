/*
 * Declares the kinds of ranged attack a blade profile can hold, and how each is encoded. Saved
 * data names a value by its lowercase name, and network data by its ordinal.
 */
package com.selvitec.blade.state;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum RangeAttack implements StringRepresentable {
    NONE;

    public static final Codec<RangeAttack> CODEC = StringRepresentable.fromEnum(RangeAttack::values);
    /**
     * Network ids are ordinals, so reordering constants changes what existing ids decode to.
     */
    public static final StreamCodec<ByteBuf, RangeAttack> STREAM_CODEC =
            ByteBufCodecs.idMapper(RangeAttack::byId, RangeAttack::ordinal);

    private static RangeAttack byId(int id) {
        if (id < 0 || id >= values().length) {
            // Any id outside 0 to values().length - 1 fails decoding instead of being mapped to a
            // default.
            throw new DecoderException("selvitec:blade_profile carries an unknown range attack: " + id);
        }
        return values()[id];
    }

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
