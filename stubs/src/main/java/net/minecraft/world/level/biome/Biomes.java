// Stand-in for Minecraft's Biomes: keys of the vanilla biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private Biomes() {
    }

    private static final java.util.List<ResourceKey<Biome>> ALL = new java.util.ArrayList<>();

    public static final ResourceKey<Biome> THE_VOID = register("the_void");
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> SAVANNA = register("savanna");
    public static final ResourceKey<Biome> JUNGLE = register("jungle");
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");
    public static final ResourceKey<Biome> END_HIGHLANDS = register("end_highlands");
    public static final ResourceKey<Biome> END_MIDLANDS = register("end_midlands");
    public static final ResourceKey<Biome> SMALL_END_ISLANDS = register("small_end_islands");
    public static final ResourceKey<Biome> END_BARRENS = register("end_barrens");

    public static final ResourceKey<Biome> CRIMSON_FOREST = register("crimson_forest");
    public static final ResourceKey<Biome> WARPED_FOREST = register("warped_forest");
    public static final ResourceKey<Biome> BASALT_DELTAS = register("basalt_deltas");
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark");

    private static ResourceKey<Biome> register(String name) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        ALL.add(key);
        return key;
    }

    /** The vanilla biomes, registered before data adds the mods' own. */
    public static void bootstrap(net.minecraft.core.Registry<Biome> registry) {
        // Each of the seventeen keys here gets an empty biome, while the game registers every
        // vanilla biome with its climate, effects and generation settings.
        for (ResourceKey<Biome> key : ALL) net.minecraft.core.Registry.register(registry, key, new Biome());
    }
}
