package com.selvitec.ultrafast.mixin;

import com.selvitec.ultrafast.client.rig.RigInput;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
abstract class MinecraftInputMixin {

    @Shadow @Nullable public LocalPlayer player;

    @Shadow @Nullable public HitResult hitResult;

    /** Vanilla releases item use when the use key is up; while the rig is toggling,
     *  that release is withheld so the toggled use keeps going. */
    @WrapWithCondition(method = "handleKeybinds", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/MultiPlayerGameMode;releaseUsingItem(Lnet/minecraft/world/entity/player/Player;)V"))
    private boolean selvitec$keepToggleUse(MultiPlayerGameMode gameMode, Player player) {
        // Returning false skips the releaseUsingItem call.
        return !RigInput.toggling(this.player);
    }

    /** Gives a key press the chance to cancel a pending toggle before vanilla handles
     *  the keybinds. */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void selvitec$toggleCancel(CallbackInfo ci) {
        // Runs at the head, so a cancelled toggle is seen by the keybind handling that follows in
        // this same call.
        RigInput.cancelToggleOnPress((Minecraft) (Object) this);
    }

    /** Left click while a melee weapon is held starts its left swing. With a block
     *  targeted, the normal attack still runs as well; otherwise vanilla's attack is
     *  skipped. */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void selvitec$melee(CallbackInfoReturnable<Boolean> cir) {
        if (RigInput.holdsMelee(player)) {
            RigInput.attackLeft((Minecraft) (Object) this, (MeleeWeaponItem) player.getMainHandItem().getItem());
            // A null hitResult counts as not aiming at a block. The false return skips vanilla's
            // attack, while a targeted block still lets vanilla start mining.
            if (hitResult == null || hitResult.getType() != HitResult.Type.BLOCK)
                cir.setReturnValue(false);
        }
    }

    /** Holding left click with a melee weapon keeps requesting the left swing. */
    @Inject(method = "continueAttack", at = @At("HEAD"))
    private void selvitec$meleeHeld(boolean leftHeld, CallbackInfo ci) {
        // Vanilla calls this every client tick, so holding the button asks for a left swing again
        // on each tick.
        if (leftHeld && RigInput.holdsMelee(player))
            RigInput.attackLeft((Minecraft) (Object) this, (MeleeWeaponItem) player.getMainHandItem().getItem());
    }
}
