/*
 * Keeps a pair of rotation values on an entity as an attachment, where x is the current rotation
 * and y the one it replaced. get falls back to zero when nothing is stored, and resetRot clears
 * both values.
 */
package com.selvitec.blade.combat;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;

public final class PoseRot {
    public static final AttachmentType<Vec2> YAW = AttachmentRegistry.create(SelvitecMaxMod.id("blade_pose_rot"), builder -> {
    });

    private PoseRot() {
    }

    public static void init() {
    }

    public static Vec2 get(Entity target) {
        return target.getAttachedOrElse(YAW, Vec2.ZERO);
    }

    public static void setRot(Entity target, float rotYaw, boolean isOffset) {
        float prevRot = get(target).x;
        if (isOffset) {
            // In offset mode the angle is added to the current value, so 30 plus 15 gives (45,
            // 30).
            rotYaw += prevRot;
        }
        target.setAttached(YAW, new Vec2(rotYaw, prevRot));
    }

    public static void resetRot(Entity target) {
        target.setAttached(YAW, Vec2.ZERO);
    }
}
