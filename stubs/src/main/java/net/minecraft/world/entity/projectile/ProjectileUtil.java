// Stand-in for Minecraft's ProjectileUtil: finds the nearest entity a moving box's path crosses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;
import java.util.function.Predicate;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The entity in area, passing filter, whose box (grown by 0.3) the segment from to crosses first. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        return nearestHit(level, projectile, from, to, area, filter, 0.3);
    }

    /** The entity in area, passing filter, whose box grown by margin the segment from to crosses first. */
    private static EntityHitResult nearestHit(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            Optional<Vec3> p = e.getBoundingBox().inflate(margin).clip(from, to);
            if (p.isPresent()) {
                double d = from.distanceToSqr(p.get());
                if (d < best) {
                    best = d;
                    hit = e;
                    at = p.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    /** The entity in area, passing filter, that the shooter's segment meets first within maxDistanceSqr of from. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult hit = getEntityHitResult(shooter.level(), shooter, from, to, area, filter);
        return hit != null && from.distanceToSqr(hit.getLocation()) <= maxDistanceSqr ? hit : null;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float margin) {
        return nearestHit(level, projectile, from, to, area, filter, margin);
    }
}
