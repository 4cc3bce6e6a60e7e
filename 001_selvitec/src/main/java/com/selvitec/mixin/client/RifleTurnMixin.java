package com.selvitec.mixin.client;

import com.selvitec.client.rifle.lib.client.ClientHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the rifle hooks replace the local player's turn (yaw + pitch) deltas; when
 * {@link ClientHooks#turn} returns new deltas the original turn is cancelled and re-issued with
 * them. Only the local player is touched.
 */
@Mixin(Entity.class)
abstract class RifleTurnMixin {

    @Shadow public abstract void turn(double yRotDelta, double xRotDelta);

    /** Re-entrancy guard: the adjusted turn is re-issued through this method. */
    @Unique private static boolean selvitec$rifleTurning;

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void selvitec$rifleTurn(double yRotDelta, double xRotDelta, CallbackInfo ci) {
        // The guard lets the re-issued turn below reach vanilla as is instead of being adjusted
        // again.
        if (selvitec$rifleTurning || (Object) this != Minecraft.getInstance().player) return;
        // A null result leaves the deltas alone. Otherwise index 0 is the new yaw delta and index
        // 1 the pitch delta.
        double[] turn = ClientHooks.turn(yRotDelta, xRotDelta);
        if (turn == null) return;
        ci.cancel();
        // The flag is cleared in finally so that a throwing turn does not leave every later turn
        // unadjusted.
        selvitec$rifleTurning = true;
        try {
            this.turn(turn[0], turn[1]);
        } finally {
            selvitec$rifleTurning = false;
        }
    }
}
