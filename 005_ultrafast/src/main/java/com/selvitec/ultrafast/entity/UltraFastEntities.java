/*
 * Declares the three thrown-projectile entity types and registers each in the entity-type registry
 * as its static field is initialised. All three share a 0.30 by 0.30 hitbox, a 64-block client
 * tracking range and position updates every tick. Registration happens when the class loads, so
 * init must be called during setup before anything reads these fields or spawns these entities.
 */
package com.selvitec.ultrafast.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class UltraFastEntities {
    private UltraFastEntities() {
    }

    /**
     * Static fields initialise in declaration order, so grenade, dazzle and haze register in that
     * order.
     */
    public static final EntityType<GrenadeEntity> GRENADE = register("ultrafast/grenade",
            EntityType.Builder.of(GrenadeEntity::new, MobCategory.MISC)
                    .sized(0.30f, 0.30f)
                    .clientTrackingRange(64)
                    .updateInterval(1));

    public static final EntityType<DazzleEntity> DAZZLE = register("ultrafast/dazzle",
            EntityType.Builder.of(DazzleEntity::new, MobCategory.MISC)
                    .sized(0.30f, 0.30f)
                    .clientTrackingRange(64)
                    .updateInterval(1));

    public static final EntityType<HazeEntity> HAZE = register("ultrafast/haze",
            EntityType.Builder.of(HazeEntity::new, MobCategory.MISC)
                    .sized(0.30f, 0.30f)
                    .clientTrackingRange(64)
                    .updateInterval(1));

    /** Forces this class to load, which registers the entity types above. */
    public static void init() {
    }

    /**
     * The same key is passed to build and to Registry.register, so the built type and its registry
     * entry share one id.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        // Ids are under selvitec, e.g. selvitec:ultrafast/grenade.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("selvitec", path));
        EntityType<T> type = builder.build(key);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }
}
