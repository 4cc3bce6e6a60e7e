/*
 * Gives each brewing stand an int field that BrewingWatch reads and writes through the
 * Fingerprinted interface. It also runs BrewingWatch.afterTick at the end of each server tick. The
 * stand's update tag is replaced by the one from BrewingWatch.updateTag, and its update packet by
 * a block entity data packet that carries that tag to clients.
 */
package com.selvitec.cinematic.mixin;

import com.selvitec.cinematic.brewing.BrewingWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets clients see what stands in a brewing stand: the stand remembers the fingerprint it last
 * sent, sends a block update when its slots change, and puts its items in that update.
 */
@Mixin(BrewingStandBlockEntity.class)
abstract class BrewingStandBlockEntityMixin implements BrewingWatch.Fingerprinted {
    /**
     * Kept on the block entity itself, so each stand holds its own value with no separate map to
     * clean up.
     */
    @Unique private int cinematic$fingerprint;

    @Override
    public int cinematic$fingerprint() {
        return cinematic$fingerprint;
    }

    @Override
    public void cinematic$setFingerprint(int fingerprint) {
        cinematic$fingerprint = fingerprint;
    }

    @Inject(method = "serverTick", at = @At("TAIL"))
    private static void cinematic$afterTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand,
                                            CallbackInfo ci) {
        BrewingWatch.afterTick(level, pos, state, stand);
    }

    /**
     * With cancellable set and a return value always given at HEAD, the stand's own getUpdateTag
     * body never runs.
     */
    @Inject(method = "getUpdateTag", at = @At("HEAD"), cancellable = true)
    private void cinematic$updateTag(HolderLookup.Provider registries, CallbackInfoReturnable<CompoundTag> cir) {
        cir.setReturnValue(BrewingWatch.updateTag((BrewingStandBlockEntity) (Object) this, registries));
    }

    @Inject(method = "getUpdatePacket", at = @At("HEAD"), cancellable = true)
    private void cinematic$updatePacket(CallbackInfoReturnable<Packet<?>> cir) {
        // create fills the packet from getUpdateTag, so the packet carries the tag built by the
        // hook above.
        cir.setReturnValue(ClientboundBlockEntityDataPacket.create((BrewingStandBlockEntity) (Object) this));
    }
}
