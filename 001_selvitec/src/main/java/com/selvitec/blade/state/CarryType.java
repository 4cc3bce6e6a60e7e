package com.selvitec.blade.state;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * How a blade is carried while not drawn: NONE keeps it in the hand's default place.
 */
public enum CarryType implements StringRepresentable {
    NONE;

    public static final Codec<CarryType> CODEC = StringRepresentable.fromEnum(CarryType::values);
    /** On the wire a constant is its ordinal, as for {@link RangeAttack}. */
    public static final StreamCodec<ByteBuf, CarryType> STREAM_CODEC =
            ByteBufCodecs.idMapper(CarryType::byId, CarryType::ordinal);

    private static CarryType byId(int id) {
        if (id < 0 || id >= values().length) {
            throw new DecoderException("selvitec:blade_profile carries an unknown carry type: " + id);
        }
        return values()[id];
    }

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
