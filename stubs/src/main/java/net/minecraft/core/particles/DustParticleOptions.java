// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of a size.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * This stub keeps the scale as given, unlike Minecraft, which clamps it to the range 0.01 to 4.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    public static final MapCodec<DustParticleOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("color").forGetter(DustParticleOptions::color),
            Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::scale)).apply(i, DustParticleOptions::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, DustParticleOptions::color, ByteBufCodecs.FLOAT, DustParticleOptions::scale, DustParticleOptions::new);

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
