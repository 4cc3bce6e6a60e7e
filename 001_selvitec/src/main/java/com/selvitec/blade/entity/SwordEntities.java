/*
 * Registers five entity types under their own ids. All of them are built from the
 * SummonedSwordEntity constructor with the same size and tracking settings, so they differ only by
 * id. Each registration runs during class initialisation, which init triggers.
 */
package com.selvitec.blade.entity;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * The summoned-sword entity types: one sword, and the arts that conjure several at once.
 */
public final class SwordEntities {
    private SwordEntities() {}

    public static final EntityType<SummonedSwordEntity> SUMMONED_SWORD = register("summoned_sword");
    public static final EntityType<SummonedSwordEntity> STORM_SWORDS = register("storm_swords");
    public static final EntityType<SummonedSwordEntity> SPIRAL_SWORDS = register("spiral_swords");
    public static final EntityType<SummonedSwordEntity> BLISTERING_SWORDS = register("blistering_swords");
    public static final EntityType<SummonedSwordEntity> HEAVY_RAIN_SWORDS = register("heavy_rain_swords");

    /** Calling it loads the class, which runs the registrations above. */
    public static void init() {}

    private static EntityType<SummonedSwordEntity> register(String name) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, SelvitecMaxMod.id(name));
        // A 0.5 by 0.5 box; clients track it within 4 chunks and get position updates every 20
        // ticks.
        EntityType<SummonedSwordEntity> type = EntityType.Builder.<SummonedSwordEntity>of(SummonedSwordEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f).clientTrackingRange(4).updateInterval(20).build(key);
        // The same key builds the type and registers it, so the type's id matches its registry
        // entry.
        Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
        return type;
    }
}
