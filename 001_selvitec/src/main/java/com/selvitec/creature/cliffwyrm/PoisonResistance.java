package com.selvitec.creature.cliffwyrm;

import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.minecraft.world.effect.MobEffects;

/**
 * Cliff wyrms carry their venom, so poison never takes hold of them.
 */
public final class PoisonResistance {
    private PoisonResistance() {}

    public static void init() {
        ServerMobEffectEvents.ALLOW_ADD.register((instance, entity, context) ->
                !(entity instanceof CliffWyrmEntity && instance.is(MobEffects.POISON)));
    }
}
