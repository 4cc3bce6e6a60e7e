package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.event.EventHooks;
import com.llamalad7.mixinextras.injector.WrapWithCondition;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Posts EntityStruckByLightningEvent for each entity the game's own lightning bolt strikes. */
@Mixin(LightningBolt.class)
abstract class LightningStrikeMixin {

    @WrapWithCondition(method = "tick()V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;thunderHit(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LightningBolt;)V"))
    private boolean selvitec$struck(Entity entity, ServerLevel level, LightningBolt bolt) {
        // A vetoed strike leaves the entity untouched, as arcana's own bolt does.
        return !EventHooks.onEntityStruckByLightning(entity, bolt);
    }
}
