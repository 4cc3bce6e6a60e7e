/*
 * Hooks the end of every furnace's server tick and hands the furnace to FurnaceWatch.afterTick.
 * afterTick compares a fingerprint of the slots with the last one sent and broadcasts to players
 * tracking the chunk only when the contents changed.
 */
package com.selvitec.cinematic.mixin;

import com.selvitec.cinematic.furnace.FurnaceWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** After each furnace tick, its contents go to the players near it when they changed. */
@Mixin(AbstractFurnaceBlockEntity.class)
abstract class AbstractFurnaceBlockEntityMixin {
    /**
     * TAIL runs after the tick has cooked and burned fuel, so the fingerprint sees this tick's
     * result.
     */
    @Inject(method = "serverTick", at = @At("TAIL"))
    private static void cinematic$afterTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace,
                                            CallbackInfo ci) {
        FurnaceWatch.afterTick(level, pos, furnace);
    }
}
