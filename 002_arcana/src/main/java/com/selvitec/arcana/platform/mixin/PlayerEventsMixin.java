/*
 * Posts player events on the NeoForge-style bus from inside Player. A tick event follows each
 * tick, and break-speed and harvest-check events let listeners replace the values vanilla
 * computed.
 */
package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerEvent;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
abstract class PlayerEventsMixin {

    /**
     * Runs at TAIL, so listeners see the player after vanilla's work for that tick is done.
     */
    @Inject(method = "tick()V", at = @At("TAIL"))
    private void selvitec$tickPost(CallbackInfo ci) {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post((Player) (Object) this));
    }

    @ModifyReturnValue(method = "getDestroySpeed(Lnet/minecraft/world/level/block/state/BlockState;)F", at = @At("RETURN"))
    private float selvitec$breakSpeed(float original, BlockState state) {
        // No block position is available here, so the event gets an empty Optional.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed((Player) (Object) this, state, original, Optional.empty());
        // A post that returns true sets the speed to 0. Otherwise the new speed the listeners left
        // on the event is used.
        return NeoForge.EVENT_BUS.post(event) ? 0.0F : event.getNewSpeed();
    }

    @ModifyReturnValue(method = "hasCorrectToolForDrops(Lnet/minecraft/world/level/block/state/BlockState;)Z", at = @At("RETURN"))
    private boolean selvitec$harvestCheck(boolean original, BlockState state) {
        PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck((Player) (Object) this, state, original);
        // The listeners' decision replaces the vanilla one.
        NeoForge.EVENT_BUS.post(event);
        return event.canHarvest();
    }
}
