package com.selvitec.cinematic.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Can the scene be worked from here, and if not, why: the work must be near
 * enough, the feet must not be on the block, they must be in front of the
 * side it is worked from, and the camera must have a clear view of the work
 * zone. When the usual place won't do, nearby spots are surveyed and a
 * walking route to them is found. Whatever is impossible from here comes
 * back as a reason and a plain sentence.
 */
public final class Reach {
    // Reach limits: how far above the feet the work may be (on a surface or
    // on a face), how far below, and how far away across.
    static final double SURFACE_HIGH = 1.42;
    static final double FACE_HIGH = 1.85;
    static final double LOW = -0.6;
    static final double FAR = 1.5;
    /** How far out from the usual spot, along the worked side, the survey
        looks. */
    static final double FURTHER_OUT = 0.9;
    /** Routing grid radius, in blocks. */
    static final int ROUTE_RADIUS = 10;
    /** The swings tried off the worked side, each both ways. */
    static final double[] BESIDE_ANGLES = { 55, 40, 70 };
    /** How far from the work point to stand for each swing. */
    static final double[] BESIDE_REACH = { 0.95, 1.1, 1.25, 1.4 };
    /** Extra margin around the body within which harmful blocks rule a spot
        out. */
    static final double HARM_MARGIN = 0.12;
    /** Limits on the camera's offset from the eye: how far ahead across, how
        far down and how far up. */
    static final double CAMERA_AHEAD = 1.05;
    static final double CAMERA_DOWN = 0.95;
    static final double CAMERA_UP = 0.16;

    /** When the camera would sit too far below the eye: how far to move it
        toward the work per unit too low, how near the work it may come, and
        the most it is raised. */
    static final double LEAN_OVER = 1.2;
    static final double LEAN_OVER_GAP = 0.45;
    static final double LEAN_OVER_RISE = 0.35;

    private Reach() {}

    /** The verdict on one station: whether the scene can be set there, how
        to get there, and where, finally, to stand. */
    public record Plan(boolean scene, List<Vec3> path, Vec3 feet, String why,
                       @Nullable Reason reason, @Nullable Component blocker) {}

    /** Why a scene can't be set. */
    public enum Reason { TOO_HIGH, TOO_LOW, TOO_FAR, NO_WAY, ON_TOP, WRONG_SIDE, COVERED, BLOCKED, NO_SEAT }

    /** The plan for putting the station on: the usual approach if it works,
        otherwise a nearby spot the scene can be set from, with a route
        there. */
    public static Plan plan(ClientStation station, LocalPlayer player) {
        var level = player.level();
        var usual = station.approach(player);
        // When the usual approach is walkable and the scene works there, it
        // is the answer.
        Plan first = null;
        // An empty path means staying where the player stands, so it needs no walking check and is
        // judged from the current position.
        if (usual.isEmpty() || walkable(level, player, usual)) {
            first = judge(station, player, usual, false);
            if (first.scene()) return first;
        }
        // A campfire is only worked from its own seat, so there is no survey.
        if (station instanceof CampfireStation) {
            // When first is null, the usual path was not walkable, so the verdict is the stay-put
            // one, which reports NO_WAY rather than the seat reason.
            return first != null ? first : judge(station, player, List.of(), true);
        }
        // Survey around the usual spot for a place to stand from which the
        // scene can be set, and that has a route to it.
        var stand = usual.isEmpty() ? player.position() : usual.get(usual.size() - 1);
        // Built only once a spot passes the cheaper checks. One Routes is shared by every
        // candidate, so each later search resumes the breadth-first expansion already done rather
        // than starting over.
        Routes routes = null;
        for (var feet : candidates(station, stand)) {
            // Foothold and verdict are checked before routing, because routing is the costly step.
            if (!firm(level, player, feet) || !judge(station, player, List.of(feet), false).scene()) continue;
            if (routes == null) routes = new Routes(level, player);
            var path = routes.to(feet);
            if (path != null) return new Plan(true, path, feet, "", null, null);
        }
        return first != null ? first : judge(station, player, List.of(), true);
    }

    /** A place beside the station, working it from a flank: each swing angle
        and distance is tried on both sides, with the camera turned to match,
        and the first spot that works and can be reached wins. */
    public static Plan planBeside(ClientStation station, LocalPlayer player) {
        var level = player.level();
        var work = station.workPoint();
        var base = new Vec3(work.x, player.getY(), work.z);
        Routes routes = null;
        for (double angle : BESIDE_ANGLES)
        for (double out : BESIDE_REACH)
        for (double sign : new double[] { 1, -1 }) {
            double swing = angle * sign;
            // The spots lie on circles around the work point, at the player's feet height, swung
            // off the worked side.
            var feet = base.add(ClientStation.turned(station.side(), swing).scale(out));
            // This stays set to the winning swing when a plan is returned; it is reset to 0 only
            // when every spot fails.
            station.swing = swing; // the camera is judged from the side it will actually turn
            if (!firm(level, player, feet) || !judge(station, player, List.of(feet), false).scene()) continue;
            if (routes == null) routes = new Routes(level, player);
            var path = routes.to(feet);
            if (path != null) return new Plan(true, path, feet, "", null, null);
        }
        station.swing = 0;
        return judge(station, player, List.of(), true);
    }

    /** The verdict at the end of a path: every condition, asked of the world
        as it is client-side. The first complaint wins; when staying put, it
        says so. */
    private static Plan judge(ClientStation station, LocalPlayer player, List<Vec3> path, boolean stayed) {
        var feet = path.isEmpty() ? player.position() : path.get(path.size() - 1);
        var work = station.workPoint();
        var rise = work.y - feet.y;
        var what = (String) null;
        Reason reason = null;
        Component blocker = null;
        if (!station.workable(feet)) {
            what = String.format("the work is out of reach: %.2f over the feet, %.2f away", rise,
                        Math.hypot(work.x - feet.x, work.z - feet.z));
            if (station instanceof CampfireStation) {
                // A campfire only reports NO_WAY or NO_SEAT, never a height or distance reason.
                reason = stayed ? Reason.NO_WAY : Reason.NO_SEAT;
            } else if (rise > (station.workOnTop() ? SURFACE_HIGH : FACE_HIGH)) reason = Reason.TOO_HIGH;
            else if (rise < LOW) reason = Reason.TOO_LOW;
            else reason = stayed ? Reason.NO_WAY : Reason.TOO_FAR;
        } else if (standingOn(station.pos, feet)) {
            what = "standing on the block itself";
            reason = Reason.ON_TOP;
        } else if (!station.inFront(feet)) {
            what = "standing beside or behind the side it is worked from ("
                        + station.sideDirection().getName() + ")";
            reason = Reason.WRONG_SIDE;
        } else {
            var hit = hidden(station, player, feet);
            if (hit != null) {
                var at = hit.getBlockPos();
                what = String.format("the work zone is not in view: %s at %s is in the way",
                        player.level().getBlockState(at).getBlock().getName().getString(),
                        at.toShortString());
                // A view blocked by the station's own block means it is seen from behind, which is
                // a side problem, not a covering one.
                reason = at.equals(station.pos) ? Reason.WRONG_SIDE : Reason.COVERED;
                blocker = player.level().getBlockState(at).getBlock().getName();
            }
        }
        if (stayed && what != null) {
            what = "no safe way to the usual place, staying put; " + what;
            // When staying put, a wrong side is reported as having no way to the usual place;
            // every other reason is kept as it is.
            if (reason == Reason.WRONG_SIDE) reason = Reason.NO_WAY;
        }
        return new Plan(what == null, path, feet, what == null ? "" : what, reason, blocker);
    }

    /** The ground to survey, nearest the current spot first: out along the
        side the station is worked from, up to FURTHER_OUT, and a little to
        either side. */
    private static List<Vec3> candidates(ClientStation station, Vec3 stand) {
        var out = station.side();
        var across = station.right();
        var list = new ArrayList<Vec3>();
        // The o values are 0, 0.15 and so on up to 0.9. With three across offsets, that makes 7 ×
        // 3 = 21 spots. The 1e-6 keeps 0.9 in even when the repeated float adds land just above
        // it.
        for (double o = 0; o <= FURTHER_OUT + 1e-6; o += 0.15)
        for (double a : new double[] { 0, -0.25, 0.25 })
            list.add(stand.add(out.scale(o)).add(across.scale(a)));
        // List.sort is stable, so spots at equal distance keep the order they were generated in.
        list.sort(Comparator.comparingDouble(p -> p.distanceToSqr(stand)));
        return list;
    }

    /** A foothold you could actually stop on: room to stand there, and
        something solid right under the middle of the feet. */
    static boolean firm(Level level, Entity player, Vec3 feet) {
        // The probe is narrower than standable's full-width footing check, so a spot with only an
        // edge of the body over ground does not count as firm.
        var under = new AABB(feet.x - 0.1, feet.y - 0.55, feet.z - 0.1,
                    feet.x + 0.1, feet.y + 0.01, feet.z + 0.1);
        return standable(level, player, feet) && !level.noCollision(player, under);
    }

    /** The feet are on top of the block, not beside it. */
    static boolean standingOn(BlockPos pos, Vec3 feet) {
        // 0.75 is half a block plus a 0.25 margin. The height test keeps feet level with the
        // block, beside it, from counting as on top.
        return Math.abs(feet.x - (pos.getX() + 0.5)) < 0.75
                && Math.abs(feet.z - (pos.getZ() + 0.5)) < 0.75
                && feet.y > pos.getY() + 0.4;
    }

    /** The first thing in the way of the camera seeing the work samples, if
        anything is; hitting the station's own block only counts for samples
        outside it. */
    @Nullable
    static BlockHitResult hidden(ClientStation station, LocalPlayer player, Vec3 feet) {
        var view = station.view();
        // Crouched eye height when the view calls for it.
        double height = station.crouchesFor(view.pos().y - feet.y) ? 1.27 : 1.62;
        var eye = cameraPose(station, view, feet.add(0, height, 0)).pos();
        var own = new AABB(station.pos);
        for (var to : station.workSamples()) {
            var hit = player.level().clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.MISS) continue;
            // A hit on the station's own block is ignored only when the sample itself lies inside
            // that block.
            if (!own.contains(to) || !hit.getBlockPos().equals(station.pos)) return hit;
        }
        return null;
    }

    /** Whether the work is within reach of the feet: height, on a surface or
        a face, and distance across. */
    static boolean inReach(Vec3 work, boolean surface, Vec3 feet) {
        var rise = work.y - feet.y;
        return rise >= LOW && rise <= (surface ? SURFACE_HIGH : FACE_HIGH)
                && Math.hypot(work.x - feet.x, work.z - feet.z) <= FAR;
    }

    /** Whether every leg of the path, from the player's position on, is
        clear to walk. */
    static boolean walkable(Level level, Entity player, List<Vec3> path) {
        var from = player.position();
        for (var to : path) {
            if (!clear(level, player, from, to)) return false;
            from = to;
        }
        return true;
    }

    /** Whether every point along a segment, sampled every 0.2 blocks, is
        standable. */
    static boolean clear(Level level, Entity player, Vec3 from, Vec3 to) {
        var run = Math.hypot(to.x - from.x, to.z - from.z);
        // At least one step, so a zero-length segment still checks its end. The start is never
        // sampled. A run of 0.5 gives 3 samples, at 1/3, 2/3 and 1.
        var steps = Math.max(1, (int) Math.ceil(run / 0.2));
        for (int i = 1; i <= steps; i++)
            if (!standable(level, player, Anim.lerp(from, to, (double) i / steps))) return false;
        return true;
    }

    /** Room to stand there, footing to keep standing there, and nothing
        harmful close by. */
    static boolean standable(Level level, Entity player, Vec3 feet) {
        // Shrunk by 0.02 so a body flush against a wall does not collide with it.
        double w = player.getBbWidth() / 2 - 0.02;
        // The body is checked from 0.6 up, so steps and slabs are not in the
        // way; the footing is looked for just under the feet.
        var body = new AABB(feet.x - w, feet.y + 0.6, feet.z - w, feet.x + w, feet.y + player.getBbHeight(), feet.z + w);
        var under = new AABB(feet.x - w, feet.y - 0.55, feet.z - w, feet.x + w, feet.y + 0.01, feet.z + w);
        // The footing box must hit something; an empty box means there is nothing to stand on.
        if (!level.noCollision(player, body) || level.noCollision(player, under)) return false;
        // What you are wedged between must not hurt just by touching it — a
        // torch is fine; fire is not.
        double m = w + HARM_MARGIN;
        // Searched from half a block below the feet to 1.1 above, and out to the margin on every
        // side.
        for (var at : BlockPos.betweenClosed(BlockPos.containing(feet.x - m, feet.y - 0.5, feet.z - m),
                                             BlockPos.containing(feet.x + m, feet.y + 1.1, feet.z + m)))
            if (!harmless(level.getBlockState(at))) return false;
        return true;
    }

    private static boolean harmless(BlockState state) {
        return !state.is(BlockTags.FIRE) && !state.is(BlockTags.CAMPFIRES)
                && !state.is(Blocks.MAGMA_BLOCK) && !state.is(Blocks.CACTUS)
                && !state.is(Blocks.SWEET_BERRY_BUSH) && !state.is(Blocks.POWDER_SNOW)
                && !state.is(Blocks.WITHER_ROSE) && !state.getFluidState().is(FluidTags.LAVA);
    }

    /** The pose held near the eye: no further ahead than CAMERA_AHEAD, no
        further down than CAMERA_DOWN nor up than CAMERA_UP, and re-aimed at
        the same point when moved. */
    static CameraRig.Pose tethered(CameraRig.Pose pose, Vec3 eye, Vec3 aimedAt) {
        var off = pose.pos().subtract(eye);
        double ox = off.x, oz = off.z;
        double dy = Mth.clamp(off.y, -CAMERA_DOWN, CAMERA_UP);
        // Too far below the eye: move toward what is aimed at instead, and
        // rise a little.
        var back = -CAMERA_DOWN - off.y;
        if (back > 0) {
            double tx = aimedAt.x - pose.pos().x;
            double tz = aimedAt.z - pose.pos().z;
            double d = Math.hypot(tx, tz);
            // Within LEAN_OVER_GAP of the aim point the step is not positive, so no move is made.
            // This also skips the division when d is 0.
            double step = Math.min(back * LEAN_OVER, d - LEAN_OVER_GAP);
            if (step > 0) {
                ox += tx / d * step;
                oz += tz / d * step;
            }
            dy += Math.min(back, LEAN_OVER_RISE);
        }
        double h = Math.hypot(ox, oz);
        double k = h > CAMERA_AHEAD ? CAMERA_AHEAD / h : 1;
        // An unchanged pose is returned as is, keeping its own angles instead of a recomputed aim.
        if (k == 1 && dy == off.y) return pose;

        var pos = eye.add(ox * k, dy, oz * k);
        var to = aimedAt.subtract(pos);
        // Yaw 0 faces +z; pitch is negated because a positive pitch looks down.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
        return new CameraRig.Pose(pos, yaw, pitch, pose.roll());
    }

    /** The camera pose for an eye position: tethered unless the station frees
        the camera, then blended from the eye by the lean strength and
        re-aimed at the same point, with the roll scaled alike. */
    static CameraRig.Pose cameraPose(ClientStation station, CameraRig.Pose pose, Vec3 eye) {
        var aimedAt = lookPoint(pose, station.center());
        var held = station.freeCamera() ? pose : tethered(pose, eye, aimedAt);
        double s = Settings.leanStrength();
        // Near-full strength is treated as full, skipping the blend.
        if (s >= 0.999) return held;

        // At strength 0 the camera sits at the eye with no roll.
        var pos = Anim.lerp(eye, held.pos(), s);
        var to = aimedAt.subtract(pos);
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
        return new CameraRig.Pose(pos, yaw, pitch, held.roll() * (float) s);
    }

    /** What a pose is looking at: the point along its view as far off as the
        station (at least 0.3). */
    static Vec3 lookPoint(CameraRig.Pose pose, Vec3 station) {
        // The 0.3 floor keeps the look point off the pose's own position when the pose is at the
        // station.
        double d = Math.max(0.3, pose.pos().distanceTo(station));
        return pose.pos().add(Vec3.directionFromRotation(pose.pitch(), pose.yaw()).scale(d));
    }

    /** Breadth-first search over walkable block positions out to
        ROUTE_RADIUS blocks, the route then smoothed to waypoints joined by
        clear straight lines. */
    private static final class Routes {
        private final Level level;
        private final Entity player;
        private final Vec3 start;
        private final BlockPos origin;
        private final Map<Long, Long> from = new HashMap<>();
        private final ArrayDeque<BlockPos> open = new ArrayDeque<>();

        Routes(Level level, Entity player) {
            this.level = level;
            this.player = player;
            this.start = player.position();
            // The +0.1 puts feet resting on a floor, even a hair below it, into the block above
            // the floor.
            this.origin = BlockPos.containing(start.x, start.y + 0.1, start.z);
            // The origin is its own parent. That marks it visited and ends the walk back along the
            // route.
            from.put(origin.asLong(), origin.asLong());
            open.add(origin);
        }

        /** The smoothed route to the goal, or nothing if no walkable way
            leads there within reason. */
        @Nullable
        List<Vec3> to(Vec3 goal) {
            // A clear straight line needs no search.
            if (clear(level, player, start, goal)) return List.of(goal);
            // The search is flat: only blocks at the origin's height are ever visited.
            var aim = BlockPos.containing(goal.x, origin.getY() + 0.1, goal.z);
            while (!from.containsKey(aim.asLong()) && !open.isEmpty()) {
                var at = open.poll();
                for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0 || !step(at, dx, dz)) continue;
                    var next = at.offset(dx, 0, dz);
                    // Marked visited on enqueue, so no block is queued twice.
                    from.put(next.asLong(), at.asLong());
                    open.add(next);
                }
            }
            if (!from.containsKey(aim.asLong())) return null;
            var route = new ArrayList<Vec3>();
            route.add(goal);
            // The aim block is replaced by the exact goal and the origin by the exact start. When
            // the aim is the origin, the route is just start then goal.
            for (long at = from.get(aim.asLong()); at != origin.asLong(); at = from.get(at))
                route.add(middle(BlockPos.of(at)));
            route.add(start);
            Collections.reverse(route);

            // From each kept point, skip ahead to the furthest point a clear
            // straight line reaches.
            var smoothed = new ArrayList<Vec3>();
            // Greedy: the start itself is not kept, since the player is already there.
            for (int i = 0; i < route.size() - 1; ) {
                int j = route.size() - 1;
                while (j > i + 1 && !clear(level, player, route.get(i), route.get(j))) j--;
                // Even a neighboring pair can fail, because the goal and start are not block
                // centers; then there is no route.
                if (!clear(level, player, route.get(i), route.get(j))) return null;
                smoothed.add(route.get(j));
                i = j;
            }
            return smoothed;
        }

        /** One level step to a neighbor: unvisited, within the radius,
            standable, and diagonals only where both neighboring cardinals are
            standable too. */
        private boolean step(BlockPos at, int dx, int dz) {
            var next = at.offset(dx, 0, dz);
            if (from.containsKey(next.asLong())) return false;
            if (Math.abs(next.getX() - origin.getX()) > ROUTE_RADIUS
             || Math.abs(next.getZ() - origin.getZ()) > ROUTE_RADIUS) return false;
            if (!standable(level, player, middle(next))) return false;
            // A diagonal needs both cardinal neighbors standable, so the route never cuts a
            // corner.
            if (dx != 0 && dz != 0)
                return standable(level, player, middle(at.offset(dx, 0, 0)))
                    && standable(level, player, middle(at.offset(0, 0, dz)));
            return true;
        }

        /** The center of a block, at the height the route started from. */
        private Vec3 middle(BlockPos block) {
            // Every waypoint takes the start's height.
            return new Vec3(block.getX() + 0.5, start.y, block.getZ() + 0.5);
        }
    }
}
