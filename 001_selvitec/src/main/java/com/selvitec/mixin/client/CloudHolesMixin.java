package com.selvitec.mixin.client;

import com.selvitec.client.fx.CloudHoles;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.CloudRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The holes a spell tears in the clouds: the cloud mesh is built again while a hole tears open or
 * closes, and a cell whose centre lies in a hole is left out of it.
 */
@Mixin(CloudRenderer.class)
abstract class CloudHolesMixin {

    @Shadow
    public abstract void markForRebuild();

    @Inject(method = "render", at = @At("HEAD"))
    private void selvitec$rebuild(CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && CloudHoles.rebuild(level.getGameTime())) markForRebuild();
    }

    @Inject(method = "tryBuildCell", at = @At("HEAD"), cancellable = true)
    private void selvitec$hole(CloudRenderer.RelativeCameraPos camera, ByteBuffer buffer, int cellX, int cellZ,
            int width, int height, boolean flat, int dx, long[] cells, int dz, CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !CloudHoles.any()) return;
        double now = level.getGameTime() + Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Cells are 12 blocks wide, and the cloud table drifts 0.03 blocks a tick along x over
        // the world; the holes are kept in world blocks.
        if (CloudHoles.cleared((cellX + dx + 0.5) * 12.0 - now * 0.03, (cellZ + dz + 0.5) * 12.0, now)) ci.cancel();
    }
}
