/*
 * Keeps a one-shot knockback override on a living entity as an attachment and applies it when
 * onKnockBack is called with the incoming strength. The set methods write the override vector, and
 * onKnockBack removes it, shifts fall distance, reshapes motion and returns the strength to use.
 */
package com.selvitec.blade.combat;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class KnockBackHandler {
    // x: horizontal factor, y: vertical motion, z: fall distance to add; consumed by the next knockback
    public static final AttachmentType<Vec3> FACTOR = AttachmentRegistry.create(SelvitecMaxMod.id("blade_knockback"), builder -> {
    });

    private KnockBackHandler() {
    }

    public static void init() {
    }

    public static void setCancel(LivingEntity target) {
        setFactor(target, 0, 0, 0);
    }

    public static void setSmash(LivingEntity target, double horizontalFactor) {
        setFactor(target, horizontalFactor, 0, 0);
    }

    public static void setVertical(LivingEntity target, double verticalFactor) {
        // The fall distance added is the negated lift, so a vertical factor of 0.5 takes 0.5 off
        // the fall distance.
        setFactor(target, 0, verticalFactor, -verticalFactor);
    }

    public static void setFactor(LivingEntity target, double horizontalFactor, double verticalFactor,
            double addFallDistance) {
        target.setAttached(FACTOR, new Vec3(horizontalFactor, verticalFactor, addFallDistance));
    }

    /**
     * With no override attached, the strength comes back unchanged.
     */
    public static double onKnockBack(LivingEntity target, double strength) {
        var factor = target.getAttached(FACTOR);
        if (factor == null) {
            return strength;
        }
        // Removed before use, so the override affects only this knockback.
        target.removeAttached(FACTOR);

        // A negative fall distance is first clamped to 0, so the added z starts from zero.
        if (target.fallDistance < 0) {
            target.fallDistance = 0;
        }
        target.fallDistance += factor.z;

        // Fall distance is adjusted before this roll, so it changes even when resistance wins.
        // With resistance 1.0 the roll never passes, because nextDouble is below 1, and the
        // original strength is returned.
        if (target.getRandom().nextDouble() >= target.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue()) {
            target.hurtMarked = true;

            var motion = target.getDeltaMovement();
            // A zero horizontal factor, as set by setCancel and setVertical, drops the strength to
            // 0 and clears the horizontal motion. Any other factor scales the strength instead.
            if (factor.x == 0) {
                strength = 0;
                motion = motion.multiply(0, 1, 0);
                target.setDeltaMovement(motion);
            } else {
                strength *= factor.x;
            }

            // A positive factor raises vertical speed to at least that value, so 0.1 with factor
            // 0.4 becomes 0.4. A negative factor lowers it to at most that value. Zero leaves it
            // unchanged.
            if (0 < factor.y) {
                target.setOnGround(false);
                target.setDeltaMovement(motion.x, Math.max(motion.y, factor.y), motion.z);
            } else if (factor.y < 0) {
                target.setDeltaMovement(motion.x, Math.min(motion.y, factor.y), motion.z);
            }
        }
        return strength;
    }
}
