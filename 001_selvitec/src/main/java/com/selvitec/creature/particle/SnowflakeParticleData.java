/*
 * Particle options carrying a float duration and a swirls flag, with a map codec and a stream
 * codec; getType always returns CreatureParticles.SNOWFLAKE.
 */
package com.selvitec.creature.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record SnowflakeParticleData(float duration, boolean swirls) implements ParticleOptions {
    /**
     * Fields are grouped in record component order, so the canonical constructor can be passed
     * straight to apply.
     */
    public static final MapCodec<SnowflakeParticleData> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    Codec.FLOAT.fieldOf("duration")
                            .forGetter(SnowflakeParticleData::duration),

                    Codec.BOOL.fieldOf("swirls")
                            .forGetter(SnowflakeParticleData::swirls)
            ).apply(instance, SnowflakeParticleData::new)
    );
    /**
     * Writes duration, then swirls; the reader's arguments are evaluated left to right, so they
     * read the values back in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SnowflakeParticleData> STREAM_CODEC = StreamCodec.of(
            (buf, particle) -> {
                buf.writeFloat(particle.duration);
                buf.writeBoolean(particle.swirls);
            },
            buf -> new SnowflakeParticleData(buf.readFloat(), buf.readBoolean())
    );

    @Override
    public ParticleType<SnowflakeParticleData> getType() {
        return CreatureParticles.SNOWFLAKE;
    }
}
