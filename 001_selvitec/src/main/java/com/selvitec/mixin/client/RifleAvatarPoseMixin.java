/*
 * Once vanilla has filled the avatar render state, builds the rifle animation for this partial
 * tick and stores the resulting hand pose on the state.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.rifle.anim.RifleTransforms;
import com.selvitec.client.rifle.fx.RifleCasterPose;
import com.selvitec.client.rifle.item.BoltRifleModelRenderer;
import com.selvitec.rifle.BoltRifleItem;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes the rifle hand pose onto the avatar render state while a bolt rifle is held in the
 * main hand; otherwise the pose is cleared to null.
 */
@Mixin(AvatarRenderer.class)
abstract class RifleAvatarPoseMixin {

    /**
     * TAIL ensures state.xRot and state.yRot are already set by vanilla before they are read
     * below.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void selvitec$rifle(Avatar entity, AvatarRenderState state, float partialTicks, CallbackInfo ci) {
        RifleCasterPose pose = null;
        // Only the main hand counts; a rifle in the off hand leaves the pose null.
        if (entity.getMainHandItem().getItem() instanceof BoltRifleItem) {
            // The state keeps rotations in degrees and computeHandPose takes radians, so a pitch
            // of 90 becomes about 1.571.
            pose = RifleTransforms.computeHandPose(BoltRifleModelRenderer.buildAnimation(entity, partialTicks),
                    (float) Math.toRadians(state.xRot), (float) Math.toRadians(state.yRot));
        }
        state.setData(RifleCasterPose.CASTER_POSE, pose);
    }
}
