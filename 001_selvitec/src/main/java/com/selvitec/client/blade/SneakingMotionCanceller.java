/*
 * Runs during avatar rendering. For a crouching living entity with a blade in its main hand, it
 * clears the render state's crouch flag and translates the pose by the negated render offset. The
 * later draw then shows a standing pose. The local player in first person keeps the normal crouch.
 */
package com.selvitec.client.blade;

import com.selvitec.blade.state.BladeState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a crouching blade-holder upright by cancelling the vanilla crouch
 * offset (except for the local player in first person).
 */
public final class SneakingMotionCanceller {
    private SneakingMotionCanceller() {}

    public static void cancel(AvatarRenderer<?> renderer, AvatarRenderState state, PoseStack poseStack) {
        if (!state.isCrouching) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(state.id);
        if (!(entity instanceof LivingEntity living) || !BladeState.has(living.getMainHandItem())) return;
        if (mc.options.getCameraType() == CameraType.FIRST_PERSON && mc.player == entity) return;

        // The offset is read while the state still marks crouching, before the flag is cleared.
        // Scaling by -1 undoes it: for example, (0, -0.1, 0) becomes a +0.1 lift.
        Vec3 offset = renderer.getRenderOffset(state).scale(-1.0);
        state.isCrouching = false;
        poseStack.translate(offset.x, offset.y, offset.z);
    }
}
