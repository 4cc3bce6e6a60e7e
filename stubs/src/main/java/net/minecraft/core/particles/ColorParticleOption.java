// Stand-in for Minecraft's ColorParticleOption: a particle kind tinted with an ARGB colour.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // This stub reads the colour only as a plain int, unlike Minecraft, whose ARGB codec also
        // takes a list of four floats.
        return Codec.INT.xmap(c -> new ColorParticleOption(type, c), ColorParticleOption::color).fieldOf("color");
    }

    public static StreamCodec<ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(c -> new ColorParticleOption(type, c), ColorParticleOption::color);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
