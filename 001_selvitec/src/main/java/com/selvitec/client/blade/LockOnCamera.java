package com.selvitec.client.blade;

import com.selvitec.blade.state.BladeState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Turns the local player's view toward the entity its blade is locked on to, a fraction of the
 * way each frame, so the camera follows the target smoothly.
 */
public final class LockOnCamera {
    private LockOnCamera() {}

    /** Share of the remaining angle turned per frame. */
    static final float FOLLOW = 0.25F;

    public static void onRenderStart() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !BladeState.has(player.getMainHandItem())) return;
        Entity target = BladeState.of(player.getMainHandItem()).getTargetEntity(mc.level);
        if (target == null || !target.isAlive()) return;
        Vec3 d = target.getEyePosition().subtract(player.getEyePosition());
        double flat = Math.sqrt(d.x * d.x + d.z * d.z);
        float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90F;
        float pitch = (float) -(Mth.atan2(d.y, flat) * Mth.RAD_TO_DEG);
        player.setYRot(player.getYRot() + Mth.wrapDegrees(yaw - player.getYRot()) * FOLLOW);
        player.setXRot(Mth.clamp(player.getXRot() + (pitch - player.getXRot()) * FOLLOW, -90F, 90F));
    }
}
