/*
 * guardEntityTick receives the tick action and the entity it runs for. The injection at its head
 * posts one Pre event per call, before the action runs.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.EntityTickEvent;
import com.selvitec.arcana.platform.event.NeoForge;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link EntityTickEvent.Pre} before each entity tick a level runs; a cancelled
 * event skips that tick.
 */
@Mixin(Level.class)
abstract class LevelEntityTickMixin {

    @Inject(
            method = "guardEntityTick(Ljava/util/function/Consumer;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private <T extends Entity> void selvitec$entityTick(Consumer<T> tick, T entity, CallbackInfo ci) {
        // A cancelled event returns before the consumer runs, so the entity does not tick at all
        // for that pass. No matching Post event is posted here.
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity))) {
            ci.cancel();
        }
    }
}
