// Stand-in for Minecraft's BiomeSource: where a generator's biomes come from; the stand-in knows the fixed kind.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public abstract class BiomeSource implements BiomeResolver {
    /** Written and read as the fixed kind, the one source the stand-in has. */
    public static final Codec<BiomeSource> CODEC = FixedBiomeSource.CODEC.codec().xmap(s -> s, s -> (FixedBiomeSource) s);

    protected abstract MapCodec<? extends BiomeSource> codec();

    /** The biome at a quart position; a fixed source answers its one biome. */
    @Override
    public net.minecraft.core.Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return this instanceof FixedBiomeSource fixed ? fixed.biome() : null;
    }
}
