package com.selvitec.ultrafast.engine;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Damage type and tag used for bullet projectiles. */
public final class BulletDamage {
    private BulletDamage() {}

    public static final ResourceKey<DamageType> BULLET =
            ResourceKey.create(Registries.DAMAGE_TYPE, id("ultrafast/bullet"));

    /** The {@code selvitec:ultrafast/bullets} damage type tag. */
    public static final TagKey<DamageType> BULLETS = TagKey.create(Registries.DAMAGE_TYPE, id("ultrafast/bullets"));

    public static DamageSource bullet(ServerLevel level, Entity shooter) {
        // Throws if the bullet damage type is not in the level's registry. The shooter is both the
        // direct and the causing entity.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BULLET), shooter, shooter);
    }

    private static Identifier id(String path) {
        // All ids live under the selvitec namespace, so BULLET is selvitec:ultrafast/bullet.
        return Identifier.fromNamespaceAndPath("selvitec", path);
    }
}
