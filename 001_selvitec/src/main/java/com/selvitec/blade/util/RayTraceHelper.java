/*
 * Casts one ray against blocks and then against entities, and returns whichever was hit first. The
 * block trace runs first because its distance also caps the entity search, so an entity behind a
 * wall is never returned. The entity pass compares squared distances along the same ray and keeps
 * the closest hit. The shooter is passed as the entity to exclude, so the ray does not hit whoever
 * cast it.
 */
package com.selvitec.blade.util;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Casts a ray for blocks and entities and returns the nearer hit.
 */
public final class RayTraceHelper {
    private RayTraceHelper() {}

    /**
     * Traces from {@code from} along {@code dir}: blocks up to {@code blockReach}, entities up to
     * {@code entityReach} (and never past the block hit). Empty when nothing is hit.
     */
    public static Optional<HitResult> rayTrace(ServerLevel level, Entity shooter, Vec3 from, Vec3 dir,
                                               double blockReach, double entityReach, Predicate<Entity> filter) {
        // The direction is normalized, so the reach values are distances in blocks whatever the
        // length of dir.
        Vec3 unit = dir.normalize();
        Vec3 blockEnd = from.add(unit.scale(blockReach));
        BlockHitResult blockHit = level.clip(new ClipContext(from, blockEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        double reach = entityReach;
        // Example: blockReach 5, entityReach 10 and a wall 3 blocks away give a reach of 3, so an
        // entity 4 blocks away is not found.
        if (blockHit.getType() != HitResult.Type.MISS) {
            reach = Math.min(reach, blockHit.getLocation().distanceTo(from));
        }
        Vec3 end = from.add(unit.scale(reach));
        // The box covers the shooter plus the whole ray, padded by a block, so every entity the
        // ray could cross is gathered.
        AABB sweep = shooter.getBoundingBox().expandTowards(unit.scale(reach)).inflate(1.0);

        EntityHitResult best = null;
        // Squared distances are compared throughout, so no square roots are taken; a hit must be
        // strictly nearer than reach.
        double bestDist = reach * reach;
        for (Entity e : level.getEntities(shooter, sweep, e -> !e.isSpectator() && e.isPickable() && filter.test(e))) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> hit = box.clip(from, end);
            // An entity that encloses the start point wins at distance 0, ahead of any clip hit; a
            // later enclosing entity replaces it.
            if (box.contains(from)) {
                best = new EntityHitResult(e, from);
                bestDist = 0;
            } else if (hit.isPresent()) {
                double d = from.distanceToSqr(hit.get());
                if (d < bestDist) {
                    best = new EntityHitResult(e, hit.get());
                    bestDist = d;
                }
            }
        }
        // An entity hit takes priority, since it was already limited to lie no farther than the
        // block hit.
        if (best != null) return Optional.of(best);
        return blockHit.getType() == HitResult.Type.MISS ? Optional.empty() : Optional.of(blockHit);
    }
}
