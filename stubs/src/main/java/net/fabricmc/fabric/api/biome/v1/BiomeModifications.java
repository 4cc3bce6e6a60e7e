// Stand-in for Fabric API's BiomeModifications: changes to biomes (spawns); the stand-in keeps the spawn entries added.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public final class BiomeModifications {
    private static final List<SpawnAddition> SPAWNS = new ArrayList<>();

    private BiomeModifications() {
    }

    /** Adds a natural spawn of the entity type in the selected biomes. */
    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> entityType,
                                int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnAddition(selector, category, entityType, weight, minGroupSize, maxGroupSize));
    }

    /** The spawn entries added so far (the stand-in spawns no mobs by itself). */
    public static List<SpawnAddition> spawns() {
        return Collections.unmodifiableList(SPAWNS);
    }

    public record SpawnAddition(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> entityType,
                                int weight, int minGroupSize, int maxGroupSize) {
    }
}
