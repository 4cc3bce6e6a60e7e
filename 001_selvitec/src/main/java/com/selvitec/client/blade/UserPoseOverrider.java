package com.selvitec.client.blade;

import com.selvitec.blade.combat.PoseRot;
import com.selvitec.blade.state.BladeState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec2;

/**
 * Rotates a blade-holder's model to the combat yaw from {@link PoseRot}.
 */
public final class UserPoseOverrider {
    private UserPoseOverrider() {}

    /** Applies the partial-tick interpolated yaw to {@code poseStack} if the entity holds a blade. */
    public static void applyYaw(PoseStack poseStack, LivingEntity entity, float partialTicks) {
        if (!BladeState.has(entity.getMainHandItem())) return;
        Vec2 rot = PoseRot.get(entity);
        // rot.x is the start angle and rot.y the end. rotLerp wraps the difference, so 350° to 10°
        // turns 20°, not 340°.
        poseStack.rotate(Axis.YP.rotationDegrees(Mth.rotLerp(partialTicks, rot.x, rot.y)));
    }
}
