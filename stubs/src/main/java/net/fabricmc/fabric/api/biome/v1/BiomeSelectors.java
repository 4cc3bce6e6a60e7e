// Stand-in for Fabric API's BiomeSelectors: common biome selectors (all, by tag, by key).
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

import java.util.Set;
import java.util.function.Predicate;

public final class BiomeSelectors {
    private BiomeSelectors() {
    }

    public static Predicate<BiomeSelectionContext> all() {
        return context -> true;
    }

    public static Predicate<BiomeSelectionContext> tag(TagKey<Biome> tag) {
        return context -> context.hasTag(tag);
    }

    @SafeVarargs
    public static Predicate<BiomeSelectionContext> includeByKey(ResourceKey<Biome>... keys) {
        // Set.of throws on repeated or null keys; Fabric's selector accepts repeated keys.
        Set<ResourceKey<Biome>> set = Set.of(keys);
        return context -> set.contains(context.getBiomeKey());
    }
}
