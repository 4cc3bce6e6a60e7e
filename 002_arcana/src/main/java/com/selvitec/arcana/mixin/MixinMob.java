/*
 * Overrides a mob's loot table seed with the next long from its own random, but only while the mob
 * has the PROBABILITY_ALTER effect and its random is a ProbabilityAlterRandom; otherwise the
 * vanilla seed is kept. Each override consumes one value from that random.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.item.pactbreaker.ProbabilityAlterRandom;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public class MixinMob {

  @Inject(method = "Lnet/minecraft/world/entity/Mob;getLootTableSeed()J", at = @At(value = "HEAD"), cancellable = true)
  public void arcanaPactbreakerSeedSetting(CallbackInfoReturnable<Long> cir) {
    Mob current = (Mob) (Object) this;
    if (EffectUtil.hasBuff(current, ModEffects.PROBABILITY_ALTER.getDelegate()) && current.getRandom() instanceof ProbabilityAlterRandom)
      cir.setReturnValue(current.getRandom().nextLong());
  }
}
