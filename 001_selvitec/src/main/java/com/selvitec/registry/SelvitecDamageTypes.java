/*
 * Names the mod's damage types as registry keys and turns them into damage sources at runtime. The
 * types are looked up in the level's registry, so each key needs a matching damage type definition
 * loaded there.
 */
package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * Selvitec damage types.
 */
public final class SelvitecDamageTypes {

    private SelvitecDamageTypes() {
    }

    public static final ResourceKey<DamageType> ORBITAL_STRIKE = key("orbital_strike");
    public static final ResourceKey<DamageType> SUMMONED_SWORD = key("summonedsword");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, SelvitecMaxMod.id(name));
    }

    /** The attacker is used as both the causing and the direct entity. */
    public static DamageSource create(ServerLevel level, ResourceKey<DamageType> type, Entity attacker) {
        // getOrThrow throws when the key is absent, so a missing definition fails when the damage
        // is created instead of yielding a null source.
        Holder<DamageType> holder = level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(type);
        return new DamageSource(holder, attacker, attacker);
    }

}
