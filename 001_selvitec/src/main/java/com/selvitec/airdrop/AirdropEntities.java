/*
 * Registers the falling crate, signal flare and supply plane entity types in the built-in entity
 * registry under the mod namespace. Registration happens when the static fields initialize, and
 * init() only forces that class load.
 */
package com.selvitec.airdrop;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Registration for the airdrop entities. */
public final class AirdropEntities {
    /**
     * The crate is 1×1 blocks; updateInterval(1) sends its state every tick while tracked within
     * 64 blocks.
     */
    public static final EntityType<AirdropCrateEntity> SUPPLY_CRATE_FALL = register(
            "supply_crate_fall",
            EntityType.Builder.of(AirdropCrateEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(64)
                    .updateInterval(1));

    public static final EntityType<FlareRocketEntity> FLARE = register(
            "signal_flare",
            EntityType.Builder.of(FlareRocketEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(64)
                    .updateInterval(1));

    /**
     * The plane is tracked to 128 blocks, twice the crate and flare range.
     */
    public static final EntityType<SupplyAircraft> SUPPLY_PLANE = register(
            "supply_plane",
            EntityType.Builder.of(SupplyAircraft::new, MobCategory.MISC)
                    .sized(2.0F, 1.0F)
                    .clientTrackingRange(128)
                    .updateInterval(1));

    private AirdropEntities() {}

    public static void init() {
        // Class-load anchor: the static initializers register the entity types.
    }

    /**
     * The same key built from selvitec:path is used both to build the type and to register it, so
     * the two always agree.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(
                Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(SelvitecMaxMod.MOD_ID, path));
        EntityType<T> type = builder.build(key);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
    }
}
