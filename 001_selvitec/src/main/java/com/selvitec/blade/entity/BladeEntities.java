/*
 * Builds the entity types for the slash, judgement cut and drive projectiles and registers them in
 * the built-in entity registry. The registration runs in the static field initializers, so it
 * happens once, when the class is first initialized. Calling the empty init method forces that to
 * happen at a chosen point during startup.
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

/** Registry for all entity types added by this mod. */
public final class BladeEntities {
    /**
     * Gives a 3 by 3 block box, a client tracking range of 4 chunks and a 20-tick interval between
     * position updates.
     */
    public static final EntityType<SlashEffectEntity> SLASH_EFFECT =
            register("slash_effect",
                    EntityType.Builder.of(SlashEffectEntity::new, MobCategory.MISC)
                            .sized(3.0f, 3.0f).clientTrackingRange(4).updateInterval(20));

    public static final EntityType<JudgementCutEntity> JUDGEMENT_CUT =
            register("judgement_cut",
                    EntityType.Builder.of(JudgementCutEntity::new, MobCategory.MISC)
                            .sized(2.5f, 2.5f).clientTrackingRange(4).updateInterval(20));

    public static final EntityType<DriveEntity> DRIVE =
            register("drive",
                    EntityType.Builder.of(DriveEntity::new, MobCategory.MISC)
                            .sized(3.0f, 3.0f).clientTrackingRange(4).updateInterval(20));

    private BladeEntities() {}

    public static void init() {}

    private static <T extends Entity> EntityType<T> register(String name,
            EntityType.Builder<T> builder) {
        // The same key names the type when it is built and when it is registered, so the two
        // always agree on the id.
        ResourceKey<EntityType<?>> key =
                ResourceKey.create(Registries.ENTITY_TYPE, SelvitecMaxMod.id(name));
        EntityType<T> type = builder.build(key);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
        return type;
    }
}
