/*
 * Loot condition that passes only when the looted entity is an AbstractDuskprowler in night form.
 * It has no settings, so it uses one shared instance.
 */
package com.selvitec.creature.duskprowler;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * True while the {@code THIS_ENTITY} loot param is a Duskprowler in its night form.
 */
public final class NightFormCondition implements LootItemCondition {

  public static final NightFormCondition INSTANCE = new NightFormCondition();
  /**
   * The unit codec stores no fields and decodes to that instance.
   */
  public static final MapCodec<NightFormCondition> MAP_CODEC = MapCodec.unit(INSTANCE);

  private NightFormCondition() {
  }

  @Override
  public MapCodec<NightFormCondition> codec() {
    return MAP_CODEC;
  }

  @Override
  public Set<ContextKey<?>> getReferencedContextParams() {
    // Declaring this key lets loot table validation flag contexts that lack that entity.
    return Set.of(LootContextParams.THIS_ENTITY);
  }

  @Override
  public boolean test(LootContext ctx) {
    Entity entity = ctx.getOptional(LootContextParams.THIS_ENTITY);
    // False when the entity is absent or of another type.
    return entity instanceof AbstractDuskprowler prowler && prowler.getNightForm();
  }
}
