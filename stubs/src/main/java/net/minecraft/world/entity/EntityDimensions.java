// Stand-in for Minecraft's EntityDimensions: an entity's width, height and eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's record, this one has no attachment points, so scale changes only size and eye
 * height.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, true);
    }

    public EntityDimensions withEyeHeight(float eye) {
        return new EntityDimensions(width, height, eye, fixed);
    }

    public EntityDimensions scale(float f) {
        return fixed ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false);
    }

    /** The box of this size standing at a position. */
    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float w = width / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
