package com.selvitec.creature.duskprowler;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;

/**
 * True when the world's current moon phase matches {@code value}.
 *
 * <p>The moon phase is read from the world at the loot origin via
 * {@link AbstractDuskprowler#moonPhase}.
 */
public record MoonPhaseCondition(int value) implements LootItemCondition {

  /**
   * Reads one integer field "value". No range is enforced, so a value no phase returns never
   * matches.
   */
  public static final MapCodec<MoonPhaseCondition> MAP_CODEC = RecordCodecBuilder.mapCodec(instance ->
      instance.group(
          Codec.INT.fieldOf("value").forGetter(MoonPhaseCondition::value)
      ).apply(instance, MoonPhaseCondition::new)
  );

  @Override
  public MapCodec<MoonPhaseCondition> codec() {
    return MAP_CODEC;
  }

  @Override
  public boolean test(LootContext ctx) {
    // Without an origin param, the phase is read at the world origin instead.
    Vec3 origin = ctx.getOptional(LootContextParams.ORIGIN);
    return AbstractDuskprowler.moonPhase(ctx.getLevel(), origin != null ? origin : Vec3.ZERO) == value;
  }
}
