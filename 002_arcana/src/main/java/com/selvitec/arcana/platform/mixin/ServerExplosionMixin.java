/*
 * Hooks ServerExplosion to post explosion events: a cancellable Start before anything happens,
 * then a Detonate carrying the affected blocks and entities before entities are hurt. The block
 * list is captured while explode computes it and kept on the explosion instance, so hurtEntities
 * can pass that same list to listeners.
 */
package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.event.ExplosionEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
abstract class ServerExplosionMixin {

    @Unique
    private List<BlockPos> selvitec$blocks;

    @Inject(method = "explode()I", at = @At("HEAD"), cancellable = true)
    private void selvitec$start(CallbackInfoReturnable<Integer> cir) {
        ServerExplosion self = (ServerExplosion) (Object) this;
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(self.level(), self))) {
            // A cancelled Start makes explode return 0 at once, skipping the rest of the
            // explosion.
            cir.setReturnValue(0);
        }
    }

    @WrapOperation(method = "explode()I",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/ServerExplosion;calculateExplodedPositions()Ljava/util/List;"))
    private List<BlockPos> selvitec$blocks(ServerExplosion self, Operation<List<BlockPos>> original) {
        // The copy is mutable and is both returned to explode and kept in the field, so removals
        // made by Detonate listeners change the list explode keeps working with.
        selvitec$blocks = new ArrayList<>(original.call(self));
        return selvitec$blocks;
    }

    @WrapOperation(method = "hurtEntities()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
    private List<Entity> selvitec$detonate(ServerLevel level, Entity except, AABB box, Operation<List<Entity>> original) {
        List<Entity> entities = new ArrayList<>(original.call(level, except, box));
        // If no list was captured, listeners get a fresh empty list instead of null.
        List<BlockPos> blocks = selvitec$blocks != null ? selvitec$blocks : new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, (ServerExplosion) (Object) this, entities, blocks));
        // Returning the edited copy means entities that listeners removed are left out of the
        // damage pass.
        return entities;
    }
}
