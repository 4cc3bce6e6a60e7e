/*
 * At the return of createRenderState, after the renderer has filled the state, this injection
 * post-processes it. The registered modifiers first see the renderer, the entity and the state.
 * Then, only for a humanoid state of a living entity, each hand's item is asked for an arm pose. A
 * pose is written to the arm that holds that hand, and what ArmPoses.take returns is stored under
 * that arm's data key.
 */
package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.client.ArmPoses;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that finishes each extracted entity render state: it runs the registered render-state
 * modifiers and, for humanoids, puts the arm poses that held items ask for on the state, where
 * {@link HumanoidModelArmPoseMixin} applies their transformers.
 */
@Mixin(EntityRenderer.class)
abstract class EntityRenderStateMixin {

    @Inject(
            method = "createRenderState(Lnet/minecraft/world/entity/Entity;F)Lnet/minecraft/client/renderer/entity/state/EntityRenderState;",
            at = @At("RETURN")
    )
    private void selvitec$finishState(Entity entity, float partialTick, CallbackInfoReturnable<EntityRenderState> cir) {
        // Running at RETURN means the vanilla extraction has already set the arm poses, so the
        // poses set below replace the renderer's own rather than being overwritten by it.
        EntityRenderState state = cir.getReturnValue();
        RegisterRenderStateModifiersEvent.apply((EntityRenderer<?, ?>) (Object) this, entity, state);
        // Only humanoid states have arm pose fields, and only living entities hold items in hands,
        // so every other entity gets the modifiers and nothing more.
        if (state instanceof HumanoidRenderState humanoid && entity instanceof LivingEntity living) {
            for (InteractionHand hand : InteractionHand.values()) {
                var stack = living.getItemInHand(hand);
                HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(living, hand, stack);
                // A null pose leaves the vanilla pose on that arm, and no transformer data is set
                // for it.
                if (pose == null) {
                    continue;
                }
                // The main hand is on the main arm; getArmPose offered the pose's transformer.
                HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? living.getMainArm() : living.getMainArm().getOpposite();
                if (arm == HumanoidArm.RIGHT) {
                    humanoid.rightArmPose = pose;
                } else {
                    humanoid.leftArmPose = pose;
                }
                // take is called inside the loop, right after this hand's getArmPose and before
                // the next hand's call, so each arm's data stays paired with the pose its own item
                // returned.
                humanoid.setData(arm == HumanoidArm.RIGHT ? ArmPoses.RIGHT : ArmPoses.LEFT, ArmPoses.take());
            }
        }
    }
}
