// Stand-in for Minecraft's BiomeTags: tags of biomes; members come from data tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public interface BiomeTags {
    TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    TagKey<Biome> IS_NETHER = create("is_nether");
    TagKey<Biome> IS_END = create("is_end");
    TagKey<Biome> IS_JUNGLE = create("is_jungle");
    TagKey<Biome> IS_SAVANNA = create("is_savanna");
    TagKey<Biome> IS_MOUNTAIN = create("is_mountain");
    TagKey<Biome> IS_FOREST = create("is_forest");
    TagKey<Biome> IS_TAIGA = create("is_taiga");
    TagKey<Biome> IS_OCEAN = create("is_ocean");
    TagKey<Biome> IS_BADLANDS = create("is_badlands");

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
