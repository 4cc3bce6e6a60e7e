/*
 * Builds Gravitia's camera cutscene as an ordered list of Shot segments: a close shot, a
 * pull-back, an accelerating rise, a long high hold and, unless compact, a shot behind the
 * subject. Some paths are wrapped in Pose, which searches offsets for the camera until a block
 * raycast from the look point reaches it unobstructed at nine sample times. Pose repeats that
 * search on each call until the chunks under its starting pose are loaded, then reuses the chosen
 * offset for every pose. Buried points are detected through the visual shape of the block at a
 * position.
 */
package com.selvitec.client.star.gravitia;

import com.selvitec.client.cinematic.CameraPose;
import com.selvitec.client.cinematic.Cutscene;
import com.selvitec.client.cinematic.Shot;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.cinematic.Terrain;
import com.selvitec.star.StarSkill;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Gravitia's cinematic: its camera shots and their clearance handling. */
public final class GravitiaCutscene {

    /**
     * Example: lerp(0.5, 2.6, 4.0) = 3.3.
     */
    public static double lerp(float t, double a, double b) { return a + (b - a) * t; }

    /** True when the block occupying {@code pos} has a visual shape - i.e. the point
     *  is buried in scenery. Below the world counts as buried. */
    public static boolean isSolidAt(ClientLevel level, Vec3 pos) {
        BlockPos bpos = BlockPos.containing(pos);
        // Positions below the world count as buried, so probes there step out or fail.
        if (bpos.getY() < level.getMinY()) return true;
        return !level.getBlockState(bpos).getVisualShape(level, bpos, CollisionContext.empty()).isEmpty();
    }

    /** Builds Gravitia's cutscene. The compact variant ends on the high overhead hold. */
    public static Cutscene buildCutscene(Subject subject, boolean compact) {
        StarSkill skill = StarSkill.GRAVITIA;
        // Shots are added in time order over 0-8, 8-36, 36-60, 60-610 and 610-634. Only the
        // second, third and last are wrapped in Pose, so the opening shot and the high hold use
        // their raw camera positions.
        ArrayList<Shot> shots = new ArrayList<>();

        // Close framing near the subject.
        shots.add(Shot.cut(0, 8, (s, a, t) -> {
            Vec3 feet = s.feet(a);
            Vec3 mid = s.frame(feet, 0.36, 1.38, 0.62);
            return new CameraPose(s.frame(feet, lerp(t, 1.35, 1.2), lerp(t, 1.7, 1.6), lerp(t, 2.1, 1.85)), mid, 40f, 0f);
        }));

        // Pull back and up.
        shots.add(Shot.cut(8, 36, new Pose((s, a, t) -> {
            Vec3 feet = s.feet(a);
            // Over the shot, the first frame value widens from 2.6 to 4.0, the height goes from 5
            // to 9, the third value goes from -4 to -7 and the field of view goes from 58 to 66.
            double r = lerp(t, 2.6, 4.0), up = lerp(t, 5.0, 9.0), ang = lerp(t, -4.0, -7.0);
            Vec3 pos = s.frame(feet, r, up, ang);
            return new CameraPose(pos, feet.add(0.0, 0.5, 0.0), (float) lerp(t, 58.0, 66.0), 0f);
        })));

        // Rise high above the subject, accelerating.
        shots.add(Shot.sweep(36, 60, 4, new Pose((s, a, t) -> {
            Vec3 feet = s.feet(a);
            // The height grows with t squared, so the rise accelerates. Example: t = 0.5 gives u =
            // 144 and d = 11.76; t = 1 gives u = 534 and d = 27.36.
            double u = 14.0 + 520.0 * t * t;
            double d = 6.0 + u * 0.04;
            Vec3 pos = s.frame(feet, d, u, -10.0 - u * 0.03);
            return new CameraPose(pos, feet, (float) lerp(t, 66.0, 62.0), 0f);
        })));

        // Hold high above, looking up.
        shots.add(Shot.cut(60, 610, (s, a, t) -> {
            // The camera sits a fixed 520 above the feet and looks 10 along x and 40 up.
            Vec3 feet = s.feet(a).add(0.0, 520.0, 0.0);
            Vec3 pos = feet;
            Vec3 look = feet.add(10.0, 40.0, 0.0);
            return new CameraPose(pos, look, 70f, 0f);
        }));
        // The compact variant returns before the eye shot, so it ends at 610.
        if (compact) {
            return new Cutscene(subject, skill.tier(), skill.title(), skill.color(), 0, shots).hardCut().fullFrame()
                .priority(2);
        }

        // Behind the subject's eyes, looking forward.
        shots.add(Shot.cut(610, 634, new Pose((s, a, t) -> {
            // The camera sits 4 behind a point 1.62 above the feet, along the subject's forward
            // vector, and looks at a point 20 ahead.
            Vec3 eye = s.feet(a).add(0.0, 1.62, 0.0);
            Vec3 forward = s.forward();
            return new CameraPose(eye.add(forward.scale(-4.0)), eye.add(forward.scale(20.0)), 70f, 0f);
        })));
        return new Cutscene(subject, skill.tier(), skill.title(), skill.color(), 0, shots).hardCut().fullFrame()
            .priority(2);
    }

    /** Wraps a camera path, raising the camera and pulling it toward its look point until its view is clear. */
    static final class Pose implements Shot.Path {
        private final Shot.Path path;
        /**
         * -1 means not yet probed; afterwards the value is the chosen trial, 0 to 9.
         */
        private int clearanceSteps = -1;
        /**
         * Stays false until both the start camera and look point lie in loaded chunks, which
         * forces a re-probe on every call until then.
         */
        private boolean chunksLoaded;

        Pose(Shot.Path path) {
            this.path = path;
        }

        @Override
        public final CameraPose pose(Subject s, float aim, float time) {
            // Probe the smallest offset step with a clear line of sight; re-probed until the chunks are loaded.
            if (clearanceSteps < 0 || !chunksLoaded) {
                clearanceSteps = 0;
                float aimCopy = aim;
                Subject subjectCopy = s;
                Pose self = this;
                ClientLevel level = Minecraft.getInstance().level;
                // Without a level, clearanceSteps stays 0, and chunksLoaded stays false, so the
                // search repeats on later calls.
                if (level != null) {
                    for (int trial = 0; trial < 10; trial++) {
                        boolean clear = true;
                        // The wrapped path is sampled at t = 0, 1/8 through 1, stopping at the
                        // first blocked sample.
                        for (int i = 0; i <= 8 && clear; i++) {
                            CameraPose probe = self.path.pose(subjectCopy, aimCopy, i / 8f);
                            Vec3 look = probe.look();
                            Vec3 cam = Pose.offsetCamera(probe, trial);
                            // Rays start 0.6 above the look point.
                            Vec3 from = look.add(0.0, 0.6, 0.0);
                            Vec3 delta = cam.subtract(from);
                            double length = delta.length();
                            // A near-zero segment counts as clear.
                            if (length < 0.001) {
                                continue;
                            }
                            Vec3 step = delta.scale(1.0 / length);
                            Vec3 cursor = from;
                            double travelled = 0.0;
                            // step out of any block the look point is buried in
                            while (isSolidAt(level, cursor)) {
                                // If every one-block step up to the camera is buried, the sample
                                // is skipped and counts as clear. Since step has unit length,
                                // travelled counts blocks.
                                if (travelled >= length) {
                                    cursor = null;
                                    break;
                                }
                                cursor = cursor.add(step);
                                travelled++;
                            }
                            if (cursor == null) {
                                continue;
                            }
                            // The ray runs from the first open point to the offset camera, and any
                            // visual block hit fails this trial.
                            HitResult hit = level.clip(new ClipContext(cursor, cam, ClipContext.Block.VISUAL,
                                ClipContext.Fluid.NONE, CollisionContext.empty()));
                            if (hit.getType() == HitResult.Type.BLOCK) {
                                clear = false;
                            }
                        }
                        if (clear) {
                            clearanceSteps = trial;
                            break;
                        }
                        // Each failed trial records 9, so when no trial is clear the largest
                        // offset is used.
                        clearanceSteps = 9;
                    }
                }
                CameraPose start = path.pose(s, aim, 0f);
                chunksLoaded = isChunkLoaded(start.position()) && isChunkLoaded(start.look());
            }
            CameraPose pose = path.pose(s, aim, time);
            // Only the camera position is offset; the look point, field of view and roll pass
            // through unchanged.
            return new CameraPose(offsetCamera(pose, clearanceSteps), pose.look(), pose.fov(), pose.roll());
        }

        /** Raises the camera for the first 4 steps, then pulls it horizontally toward the look point. */
        public static Vec3 offsetCamera(CameraPose pose, int trial) {
            Vec3 cam = pose.position();
            Vec3 look = pose.look();
            // Trials 0 to 4 raise the camera by 0, 2, 4, 6 and 8. Trials 5 to 9 keep the 8 rise
            // and move 0.17, 0.34, 0.51, 0.68 and 0.85 of the horizontal way toward the look
            // point.
            double up = Math.min(trial, 4) * 2.0;
            double horizontal = Math.max(0, trial - 4) / 5.0 * 0.85;
            Vec3 out = new Vec3(cam.x + (look.x - cam.x) * horizontal, cam.y + up,
                cam.z + (look.z - cam.z) * horizontal);
            Minecraft client = Minecraft.getInstance();
            // When GravitiaWorldPass.boxFor returns a value, the point is lifted out of blocks
            // locally; otherwise Terrain.above is used with 4.0.
            return GravitiaWorldPass.boxFor(client) != null ? findOpenAbove(out) : Terrain.above(out, 4.0);
        }

        /** Moves the point up, at most 8 blocks, until it is out of solid blocks. */
        public static Vec3 findOpenAbove(Vec3 point) {
            ClientLevel level;
            if ((level = Minecraft.getInstance().level) == null) {
                return point;
            }
            Vec3 cursor = point;
            // At most 8 one-block steps are taken, so the result can still be inside a solid
            // block.
            for (int i = 0; i < 8 && isSolidAt(level, cursor); i++) {
                cursor = cursor.add(0.0, 1.0, 0.0);
            }
            return cursor;
        }

        public static boolean isChunkLoaded(Vec3 position) {
            ClientLevel level = Minecraft.getInstance().level;
            BlockPos block = BlockPos.containing(position);
            // Shifting by 4 turns block coordinates into 16-block chunk coordinates. The result is
            // false when no level is loaded.
            return level != null && level.hasChunk(block.getX() >> 4, block.getZ() >> 4);
        }
    }
}
