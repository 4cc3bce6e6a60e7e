// Stand-in for Minecraft's ServerExplosion: here only how much of an entity a blast centre can see.
package net.minecraft.world.level;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ServerExplosion {
    private ServerExplosion() {
    }

    /** The share of sample points over the entity's box with a clear line to the centre. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB bb = entity.getBoundingBox();
        double sx = 1.0 / ((bb.maxX - bb.minX) * 2.0 + 1.0);
        double sy = 1.0 / ((bb.maxY - bb.minY) * 2.0 + 1.0);
        double sz = 1.0 / ((bb.maxZ - bb.minZ) * 2.0 + 1.0);
        double ox = (1.0 - Math.floor(1.0 / sx) * sx) / 2.0;
        double oz = (1.0 - Math.floor(1.0 / sz) * sz) / 2.0;
        int seen = 0;
        int total = 0;
        for (double x = 0.0; x <= 1.0; x += sx) {
            for (double y = 0.0; y <= 1.0; y += sy) {
                for (double z = 0.0; z <= 1.0; z += sz) {
                    Vec3 p = new Vec3(Mth.lerp(x, bb.minX, bb.maxX) + ox, Mth.lerp(y, bb.minY, bb.maxY), Mth.lerp(z, bb.minZ, bb.maxZ) + oz);
                    HitResult hit = entity.level().clip(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
                    if (hit.getType() == HitResult.Type.MISS) seen++;
                    total++;
                }
            }
        }
        return total == 0 ? 0.0F : (float) seen / total;
    }
}
