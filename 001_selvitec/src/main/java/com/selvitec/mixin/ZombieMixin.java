/*
 * Hooks the end of Zombie.finalizeSpawn and hands the zombie, the spawn's difficulty and one
 * random roll to WeatheredSpawns, which decides whether a blade is given.
 */
package com.selvitec.mixin;

import com.selvitec.blade.event.WeatheredSpawns;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A spawning zombie may carry a weathered blade; after its own equipment, so an empty hand is really empty. */
@Mixin(Zombie.class)
abstract class ZombieMixin {

    @Inject(method = "finalizeSpawn", at = @At("RETURN"))
    private void selvitec$weatheredBlade(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            SpawnGroupData data, CallbackInfoReturnable<SpawnGroupData> cir) {
        // The cast through Object is how a mixin reaches its target instance, since the mixin
        // class itself is not a Zombie to the compiler.
        Zombie zombie = (Zombie) (Object) this;
        // The roll is one float in [0, 1) taken from the zombie's own random source, so
        // WeatheredSpawns receives it as a plain number.
        WeatheredSpawns.onFinalizeSpawn(zombie, difficulty, zombie.getRandom().nextFloat());
    }
}
