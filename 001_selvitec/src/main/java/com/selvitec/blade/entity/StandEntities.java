/*
 * Builds and registers the three entity types as static fields, so each is registered when the
 * class is first loaded; calling the empty init method is what forces that load.
 */
package com.selvitec.blade.entity;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Holds the entity types for the Selvitec Stand system, registers them in {@link BuiltInRegistries#ENTITY_TYPE}.
 */
public final class StandEntities {

    private StandEntities() {}

    /**
     * Fields are created in declaration order, each through register, before any of them can be
     * read.
     */
    public static final EntityType<SelvitecItemEntity> SELVITEC_ITEM = register(
            "selvitec_item", EntityType.Builder.<SelvitecItemEntity>of(SelvitecItemEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(20)
    );

    public static final EntityType<SelvitecStandEntity> SELVITEC_STAND = register(
            "selvitec_stand", EntityType.Builder.<SelvitecStandEntity>of(SelvitecStandEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).updateInterval(20).dontTrackDeltas()
    );

    /**
     * Type used by PlacePreviewEntity.createInstanceFromPos, with the same 0.5 by 0.5 box and
     * tracking settings as the stand.
     */
    public static final EntityType<PlacePreviewEntity> PLACE_PREVIEW = register(
            "place_preview", EntityType.Builder.<PlacePreviewEntity>of(PlacePreviewEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).updateInterval(20).dontTrackDeltas()
    );

    /**
     * Initializes this class, registering {@link StandEntities#SELVITEC_ITEM}, {@link StandEntities#SELVITEC_STAND} and {@link StandEntities#PLACE_PREVIEW} in {@link BuiltInRegistries#ENTITY_TYPE}.
     */
    public static void init() {}

    /**
     * Uses one resource key in the mod's namespace both to build the type and to register it, so
     * the type's key and its registry entry agree.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, SelvitecMaxMod.id(name));
        EntityType<T> type = builder.build(key);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
        return type;
    }
}
