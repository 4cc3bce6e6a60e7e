// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class FixedBiomeSource extends BiomeSource {
    /**
     * The biome travels as its id; read back, it is a reference to that id, bound when the biome registry is
     * looked up rather than here.
     */
    public static final MapCodec<FixedBiomeSource> CODEC = Identifier.CODEC.fieldOf("biome").xmap(
            id -> new FixedBiomeSource(new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), null)),
            source -> source.biome.unwrapKey().orElseThrow().identifier());

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    public Holder<Biome> biome() {
        return biome;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }
}
