package com.selvitec.ultrafast.explosion;

import com.selvitec.ultrafast.throwable.DazzleThrowableData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Applies a flash's blindness.
 *
 * <p><b>Blind-duration formula</b>, given distance {@code d}, range {@code r}, view angle {@code a} (degrees),
 * and the {@link DazzleThrowableData.Blind} block:
 * <pre>
 *   duration = round(max − (max − min) · (d / r))
 *   duration = round(duration · (1 − a·(1 − vaf) / maxAngle))
 * </pre>
 * Closer + more centered looking = longer blind. Opaque blocks are not considered.
 */
public final class DazzleBlast {

    private DazzleBlast() {
    }

    /**
     * Blinds every living entity within range whose view-angle falls inside {@code maxAngle}. Returns the count.
     */
    public static int apply(final ServerLevel level, final Entity source, final Vec3 center, final DazzleThrowableData.DazzleData data) {
        final float radius = data.getRadius();
        final DazzleThrowableData.Blind blind = data.getBlind();
        // The box is only a coarse prefilter. The exact range test runs on the eye position in
        // blindDuration.
        final AABB box = new AABB(center, center).inflate(radius + 1.0);

        final List<LivingEntity> list = level.getEntitiesOfClass(LivingEntity.class, box, entity -> true);

        int count = 0;
        for (final LivingEntity entity : list) {
            final int duration = blindDuration(entity, center, radius, blind);
            // Entities out of range or out of view, and results that round to zero or less, blind
            // no one.
            if (duration <= 0) {
                continue;
            }
            entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration), source);
            count++;
        }
        return count;
    }

    /** Ticks of blindness this flash gives {@code entity}, or {@code 0} when out of range or out of view. */
    public static int blindDuration(final LivingEntity entity, final Vec3 center, final float radius, final DazzleThrowableData.Blind blind) {
        final Vec3 eye = entity.getEyePosition();
        final double distance = eye.distanceTo(center);
        if (distance > radius) {
            return 0;
        }

        final Vec3 toCentre = center.subtract(eye).normalize();
        final Vec3 look = entity.getViewVector(1.0F).normalize();
        // Rounding can push the dot product of two unit vectors just past ±1, where acos would
        // return NaN.
        final double cos = Math.max(-1.0, Math.min(1.0, look.dot(toCentre)));
        // 0 degrees is looking straight at the centre; 180 is facing directly away.
        final double angle = Math.toDegrees(Math.acos(cos));
        if (angle > blind.getMaxAngle()) {
            return 0;
        }
        return duration(distance, radius, angle, blind);
    }

    /** The blind-duration interpolation over distance and view angle. */
    public static int duration(final double distance, final double radius, final double angle, final DazzleThrowableData.Blind blind) {
        final double maxDuration = blind.getMaxDuration();
        final double minDuration = blind.getMinDuration();
        // E.g. max 200, min 40, d 5, r 10: 200 − 160·0.5 = 120. This is rounded before the angle
        // factor, so the result rounds twice.
        double byDistance = Math.round(maxDuration - (maxDuration - minDuration) * (distance / radius));
        // The factor is 1 at angle 0 and the view-angle factor at maxAngle. With vaf 0.5, maxAngle
        // 60 and angle 30 it is 0.75, so 120 becomes 90.
        final double factor = 1.0 - (angle * (1.0 - blind.getViewAngleFactor()) / blind.getMaxAngle());
        return (int) Math.round(byDistance * factor);
    }
}
