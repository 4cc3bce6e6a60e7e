package com.selvitec.ultrafast.mixin;

import com.selvitec.ultrafast.client.rig.RigController;
import com.selvitec.ultrafast.client.rig.RigFirstPerson;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the held items through the rig while it is active, so hand and item move
 *  together in first person. The rig is drawn once, on the main-hand call; vanilla's
 *  own drawing is skipped for both hands. */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonHandsMixin implements RigFirstPerson.Arms {

    @Shadow @Final private Minecraft minecraft;

    // The active frame's render state, for the arm callback below (set each main-hand
    // frame before the rig is drawn).
    @Unique private PlayerRenderState selvitec$state;

    /**
     * Mixin links this to the renderer's own method, so this body never runs.
     */
    @Shadow
    private void renderPlayerHand(PoseStack pose, SubmitNodeCollector collector, int light,
            HumanoidArm arm, PlayerRenderState state) {
        throw new AssertionError();
    }

    /**
     * Vanilla calls this once per hand each frame. While the rig is active, both calls are
     * cancelled and only the main-hand call draws the rig, so it is drawn once per frame.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void selvitec$rig(PlayerRenderState player, FirstPersonHandsAndItemsRenderState state,
                           float handsBobXRot, float handsBobYRot, InteractionHand hand,
                           float cooldown, ItemStack item, float tickProgress,
                           PoseStack pose, SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // With no active rig or no local player, vanilla draws both hands as usual.
        if (!RigController.active() || minecraft.player == null)
            return;
        if (hand == InteractionHand.MAIN_HAND) {
            // Must be stored before submit, because the rig calls back into selvitec$arm during
            // submit and that needs this frame's state.
            this.selvitec$state = player;
            float partialTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true);
            // The view angles are passed with the hand bob taken away.
            RigFirstPerson.submit(minecraft.player, this, pose, collector, light, partialTicks,
                    state.viewXRot - state.xBob, state.viewYRot - state.yBob);
        }
        ci.cancel();
    }

    @Override
    public void selvitec$arm(PoseStack pose, SubmitNodeCollector collector, int light, HumanoidArm side) {
        // Uses the state stored by the latest main-hand call. It is only filled in once a
        // main-hand frame has run with the rig active.
        renderPlayerHand(pose, collector, light, side, selvitec$state);
    }
}
