/*
 * Applies one animation's keyframes to its model parts and resets them afterwards. tick advances
 * the frame unless the animation is paused. For each part whose recorded priority does not exceed
 * the animation's, it interpolates every channel at the current frame time and applies the result
 * through TransformType. It charges one unit of the caller's limit per channel and returns the
 * rest, so one budget can span several animations. The parts' lastAnimationPriority, animated and
 * animationOverride fields carry state between calls, and clear restores them.
 */
package com.selvitec.avatar.animation;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.math.vector.SelvitecVec3;
import com.selvitec.avatar.model.SelvitecModelPart;

import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * This class is tasked with applying the animation keyframe data to parts.
 */
public class AnimationPlayer {

    /**
     * A stopped animation costs nothing and returns the budget untouched.
     */
    public static int tick(Animation anim, int limit) {
        if (anim.playState == Animation.PlayState.STOPPED) {
            return limit;
        }

        SelvitecMod.pushProfiler(anim.name);

        //advance frame on play and hold
        if (anim.playState != Animation.PlayState.PAUSED)
            anim.tick();

        //iterate through animation parts
        for (var entry : anim.animationParts) {
            SelvitecModelPart part = entry.getKey();


            //compare priority
            if (part.lastAnimationPriority <= anim.priority) {
                // A higher-priority animation already on this part keeps it. An equal priority
                // sets merge, so the transform combines with the earlier values instead of
                // replacing them.
                SelvitecMod.pushProfiler(part.name);

                //merge with animations of the same priority
                boolean merge = part.lastAnimationPriority == anim.priority;

                //set last animation
                part.lastAnimationPriority = anim.priority;
                part.animated = true;

                //iterate over the part's channels
                for (Animation.AnimationChannel channel : entry.getValue()) {
                    //limit check
                    if (limit <= 0) {
                        // The budget is spent, so the part and animation profiler sections are
                        // popped and the call stops, leaving later channels and parts for another
                        // tick.
                        SelvitecMod.popProfiler(2);
                        return limit;
                    }

                    TransformType type = channel.type();
                    SelvitecMod.pushProfiler(type.name());

                    //get keyframes
                    Keyframe[] keyframes = channel.keyframes();

                    //if there are no keyframes, return
                    if (keyframes.length == 0) {
                        // Pops the channel, part and animation sections. An empty channel ends the
                        // whole call without charging the limit.
                        SelvitecMod.popProfiler(3);
                        return limit;
                    }

                    // Find the keyframes to interpolate — clamped, so an out-of-range time can't walk off the array.
                    int currentIndex = Math.max(0, Mth.binarySearch(0, keyframes.length, i -> anim.frameTime <= keyframes[i].getTime()) - 1);
                    // binarySearch gives the first keyframe whose time is at or after frameTime.
                    // With times 0, 10, 20 and frameTime 15 it gives 2, so current is index 1 and
                    // next is index 2. At frameTime 25 it gives 3, and both indices clamp to 2.
                    int nextIndex = Math.min(keyframes.length - 1, currentIndex + 1);
                    Keyframe current = keyframes[currentIndex];
                    Keyframe next = keyframes[nextIndex];

                    //interpolate
                    float delta;
                    if (current == next) {
                        delta = 0; // last keyframe: avoid the 0/0 below (NaN delta → NaN transform → disintegrated model)
                    } else {
                        float timeDiff = anim.frameTime - current.getTime();
                        // A frame time of 15 between keyframes at 10 and 20 gives 5 / 10 = 0.5,
                        // and the result is clamped to the range 0..1.
                        delta = Math.min(Math.max(timeDiff / (next.getTime() - current.getTime()), 0), 1);
                    }
                    // Bezier on either end of the segment wins; otherwise the earlier keyframe's
                    // interpolation is used.
                    Interpolation interpolation = next.getInterpolation() == Interpolation.BEZIER ? Interpolation.BEZIER : current.getInterpolation();
                    SelvitecVec3 transform = interpolation.generate(keyframes, currentIndex, nextIndex, anim.blend, delta, type);

                    //apply
                    type.apply(part, transform, merge);

                    // The override bits are 0x1 for rotation (shared by ROTATION and GLOBAL_ROT),
                    // 0x2 for position and 0x4 for scale. An overriding animation sets its bit,
                    // and a non-overriding one clears it unless it is merging.
                    switch (type) {
                        case ROTATION, GLOBAL_ROT -> {
                            if (anim.getOverrideRot()) {
                                part.animationOverride |= 0x1;
                                break;
                            }

                            //reset
                            if (!merge)
                                part.animationOverride &= 0b110;
                        }
                        case POSITION -> {
                            if (anim.getOverridePos()) {
                                part.animationOverride |= 0x2;
                                break;
                            }

                            //reset
                            if (!merge)
                                part.animationOverride &= 0b101;
                        }
                        case SCALE -> {
                            if (anim.getOverrideScale()) {
                                part.animationOverride |= 0x4;
                                break;
                            }

                            //reset
                            if (!merge)
                                part.animationOverride &= 0b011;
                        }
                    }

                    limit--;

                    SelvitecMod.popProfiler();
                }

                SelvitecMod.popProfiler();
            }
        }

        SelvitecMod.popProfiler();
        return limit;
    }

    public static void clear(Animation anim) {
        SelvitecVec3 zero = SelvitecVec3.of();

        //iterate through animation parts
        for (var entry : anim.animationParts) {
            //get part and mark as not animated
            SelvitecModelPart part = entry.getKey();

            // Only parts that a tick has touched since the last clear are reset.
            if (!part.animated) continue;

            //reset part animation
            part.animPosition(zero, false);
            part.animRotation(zero, false);
            part.animScale(SelvitecVec3.of(1, 1, 1), false);

            //set animation
            part.lastAnimationPriority = Integer.MIN_VALUE;
            // Integer.MIN_VALUE lets any animation's priority pass the next tick's comparison.
            part.animated = false;
            part.animationOverride = 0;
        }
    }
}
