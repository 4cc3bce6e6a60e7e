/*
 * A stateless loot condition. MapCodec.unit gives it no serialised fields and always decodes to
 * INSTANCE, so the singleton is the only value. It declares THIS_ENTITY as its only required
 * context parameter and passes only when that entity is a RimefangEntity whose getHasCrystal
 * returns true.
 */
package com.selvitec.creature.rimefang;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A {@link LootItemCondition} that only applies if this is a {@link RimefangEntity}
 * with the {@code hasCrystal} flag set to {@code true}.
 */
public final class RimefangHasCrystalCondition implements LootItemCondition {

    public static final RimefangHasCrystalCondition INSTANCE = new RimefangHasCrystalCondition();
    public static final MapCodec<RimefangHasCrystalCondition> MAP_CODEC = MapCodec.unit(INSTANCE);

    private RimefangHasCrystalCondition() {}

    @Override
    public MapCodec<RimefangHasCrystalCondition> codec() {
        return MAP_CODEC;
    }

    @Override
    public Set<ContextKey<?>> getReferencedContextParams() {
        return Set.of(LootContextParams.THIS_ENTITY);
    }

    @Override
    public boolean test(LootContext context) {
        // getOptional yields null when the parameter is absent. instanceof is false for null, so a
        // missing entity fails the condition.
        Entity entity = context.getOptional(LootContextParams.THIS_ENTITY);

        return entity instanceof RimefangEntity rimefang && rimefang.getHasCrystal();
    }
}
