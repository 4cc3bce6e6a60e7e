package com.selvitec.cinematic.mixin;

import com.selvitec.cinematic.station.StationEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A block changed: its neighbours are told, and a crafting table that is gone spills its grid. */
@Mixin(ServerLevel.class)
abstract class ServerLevelMixin {
    @Inject(method = "updateNeighborsAt(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;)V", at = @At("HEAD"))
    private void cinematic$neighbourNotify(BlockPos pos, Block block, CallbackInfo ci) {
        StationEvents.neighbourNotify((ServerLevel) (Object) this, pos);
    }
}
