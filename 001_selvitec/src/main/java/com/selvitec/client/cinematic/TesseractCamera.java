package com.selvitec.client.cinematic;

import com.selvitec.client.fx.TesseractFx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Corrects the authored camera of a cutscene in four steps: a layer above or below the obstacles
 * chosen per shot, push-out from obstacle boxes, a spring that eases the correction in, and a
 * final lift out of solid blocks. The heightmap is scanned once and kept for the life of this
 * object.
 */
public final class TesseractCamera implements Cutscene.Guard {
    private static final int STEP = 4;              // heightmap sample spacing in blocks
    private static final double ABOVE_GROUND = 2.5; // camera never gets closer than this to the terrain
    private static final double MARGIN = 3.0;       // room kept around every obstacle
    private static final double LAYER_SOFT = 3.0;   // width of the soft blend between limits
    private static final double LAYER_REACH = 28.0; // an obstacle's limit spreads this far from its footprint
    private static final double SPRING_GROWING = 0.06; // spring time while the correction grows
    private static final double SPRING = 0.3;       // spring time otherwise
    private static final int UNDER = -1;
    private static final int FREE = 0;
    private static final int OVER = 1;

    private final TesseractFx fx;
    private float[] heights;            // motion-blocking heightmap, NaN where unloaded
    private int originX, originZ;       // world coordinates of cell (0, 0)
    private int size;
    private List<double[]> boxes;       // obstacle boxes, once the effect has them
    private int shot = -1;
    private int layer = FREE;
    private Vec3 offset = Vec3.ZERO;    // spring-held correction off the authored path
    private Vec3 velocity = Vec3.ZERO;  // its velocity
    private float lastTime = Float.NaN; // time of the previous frame; a backward seek resets the spring

    public TesseractCamera(TesseractFx fx) {
        this.fx = fx;
    }

    /** The view radius in blocks, derived from the render distance and never below 96. */
    private static double reach() {
        // An effective render distance of 12 chunks gives 12 * 16 - 26 = 166 blocks. Any distance
        // of 7 chunks or less gives 96.
        return Math.max(96.0, Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0 - 26.0);
    }

    /** Keeps a requested camera position within reach of the subject and above the terrain,
     *  including cells of the effect that have started sinking. The heightmap is scanned lazily
     *  around the subject on first use. */
    public Vec3 ground(Subject subject, float partial, Vec3 position) {
        Vec3 feet = subject.feet(partial);
        if (heights == null) scan(feet);

        // Ease the horizontal distance toward the reach instead of cutting it off there.
        double far = reach();
        double near = 0.8 * far;
        Vec3 flat = new Vec3(position.x - feet.x, 0.0, position.z - feet.z);
        double distance = flat.length();
        Vec3 kept = position;
        if (distance > near) {
            // This matches near at distance near and only approaches far as distance grows without
            // bound. With far 166 and near 132.8, a request 200 blocks out lands at about 161.6.
            double pulled = near + (far - near) * (1.0 - Math.exp(-(distance - near) / (far - near)));
            kept = new Vec3(feet.x + flat.x / distance * pulled, position.y, feet.z + flat.z / distance * pulled);
        }

        float time = CutsceneDirector.time(subject, partial);
        // A NaN cutscene time is read as tick 0.
        double floor = floorAt(kept.x, kept.z, Float.isNaN(time) ? 0.0F : time);
        // The comparison is negated so that a NaN height is also lifted to the floor.
        if (!Double.isNaN(floor) && !(kept.y >= floor + ABOVE_GROUND)) kept = new Vec3(kept.x, floor + ABOVE_GROUND, kept.z);
        return kept;
    }

    private void scan(Vec3 centre) {
        ClientLevel level = Minecraft.getInstance().level;
        // A reach of 166 gives half = ceil(214 / 4) = 54, a 109 by 109 grid spanning 216 blocks
        // either side of the centre.
        int half = (int) Math.ceil((reach() + 48.0) / STEP);
        size = half * 2 + 1;
        originX = Mth.floor(centre.x) - half * STEP;
        originZ = Mth.floor(centre.z) - half * STEP;
        float[] raw = new float[size * size];
        Arrays.fill(raw, Float.NaN);
        if (level != null) {
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    int x = originX + i * STEP, z = originZ + j * STEP;
                    // Samples in unloaded chunks stay NaN.
                    if (!level.hasChunk(x >> 4, z >> 4)) continue;
                    int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                    // A column at the world's minimum height, or one block above it, counts as
                    // unknown rather than as a floor.
                    raw[i * size + j] = h <= level.getMinY() + 1 ? Float.NaN : h;
                }
            }
        }
        // Each sample takes the highest known height among its neighbours, so edges are not undercut.
        heights = new float[raw.length];
        // This is a 3 by 3 maximum. A sample stays NaN only when all its neighbours are unknown,
        // and samples on the grid edge use only the neighbours that exist.
        for (int i = 0; i < size; i++) for (int j = 0; j < size; j++) {
            float best = Float.NaN;
            for (int a = Math.max(0, i - 1); a <= Math.min(size - 1, i + 1); a++) for (int b = Math.max(0, j - 1); b <= Math.min(size - 1, j + 1); b++) {
                float h = raw[a * size + b];
                if (!Float.isNaN(h) && (Float.isNaN(best) || h > best)) best = h;
            }
            heights[i * size + j] = best;
        }
    }

    /** Bilinear surface height in world coordinates; NaN outside the scanned square. */
    private double heightAt(double x, double z) {
        double gx = (x - originX) / STEP, gz = (z - originZ) / STEP;
        int i = Mth.floor(gx), j = Mth.floor(gz);
        // The last row and column are excluded because interpolation needs the next sample along
        // both axes.
        if (i < 0 || j < 0 || i >= size - 1 || j >= size - 1) return Double.NaN;
        double fx = gx - i, fz = gz - j;
        double h00 = heights[i * size + j], h10 = heights[(i + 1) * size + j];
        double h01 = heights[i * size + j + 1], h11 = heights[(i + 1) * size + j + 1];
        if (Double.isNaN(h00) || Double.isNaN(h10) || Double.isNaN(h01) || Double.isNaN(h11)) {
            // With a corner missing, fall back to the highest known corner.
            double best = Double.NaN;
            // The result is NaN only when all four corners are unknown.
            for (double h : new double[]{h00, h10, h01, h11})
                if (Double.isNaN(best) || (!Double.isNaN(h) && h > best)) best = Double.isNaN(h) ? best : h;
            return best;
        }
        return Mth.lerp(fz, Mth.lerp(fx, h00, h10), Mth.lerp(fx, h01, h11));
    }

    /** The terrain height, eased down to a cell's floor once that cell has started sinking. */
    private double floorAt(double x, double z, float time) {
        double h = heightAt(x, z);
        int cell = fx.cellAt(x, z);
        if (cell < 0 || time < fx.cellStart(cell)) return h;
        double bottom = fx.cellFloor(cell) + 1.0;
        // The floor eases down over 20 ticks and is never above the terrain height. With no
        // terrain known, the cell bottom applies at once.
        return Double.isNaN(h) ? bottom : Mth.lerp(smooth((time - fx.cellStart(cell)) / 20.0F), h, Math.min(h, bottom));
    }

    @Override
    public CameraPose adjust(Cutscene cutscene, CameraPose pose, float t, float partial) {
        int index = cutscene.shotAt(t);
        Shot current = cutscene.shot(index);
        // This is computed before the obstacle check, so obstacles that arrive mid-shot re-choose
        // the layer without snapping the spring.
        boolean cut = index != shot && current.blendIn() <= 0;
        if (boxes == null && fx.obstaclesReady()) {
            List<double[]> all = new ArrayList<>();
            fx.obstacles(all::add);
            boxes = all;
            shot = -1; // choose the layer again now that the obstacles are known
        }
        if (index != shot) {
            shot = index;
            layer = chooseLayer(cutscene, current, partial);
        }

        Vec3 wanted = pose.position();
        Vec3 layered = wanted;
        if (layer != FREE && boxes != null) {
            // UNDER holds the height softly below the ceiling and OVER softly above the roof. Both
            // count every box relevant by the shot's end, not only those present now.
            double y = layer == UNDER
                    ? softMin(wanted.y, ceiling(wanted.x, wanted.z, current.end()), LAYER_SOFT)
                    : softMax(wanted.y, roof(wanted.x, wanted.z, current.end()), LAYER_SOFT);
            layered = new Vec3(wanted.x, y, wanted.z);
        }
        // Push-out counts only boxes whose box[6] - 10 has been reached at t.
        Vec3 pushed = pushOut(layered, t);

        // Ticks become seconds here, and the first frame gets 0.
        float dt = Float.isNaN(lastTime) ? 0.0F : (t - lastTime) / 20.0F;
        lastTime = t;
        Vec3 target = pushed.subtract(wanted);
        // A backward seek, or a jump of more than half a second (10 ticks), is treated like a cut.
        if (cut || dt < 0.0F || dt > 0.5F) {
            // A cut or a jump in time snaps straight to the correction.
            offset = target;
            velocity = Vec3.ZERO;
        } else if (dt > 0.0F) {
            // A correction that grows by more than 0.25 squared blocks is followed with the
            // shorter spring time, so it builds quickly and relaxes slowly. When dt is exactly 0,
            // offset and velocity stay as they were.
            boolean growing = target.lengthSqr() > offset.lengthSqr() + 0.25;
            double time = growing ? SPRING_GROWING : SPRING;
            double[] x = spring(offset.x, velocity.x, target.x, time, dt);
            double[] y = spring(offset.y, velocity.y, target.y, time, dt);
            double[] z = spring(offset.z, velocity.z, target.z, time, dt);
            offset = new Vec3(x[0], y[0], z[0]);
            velocity = new Vec3(x[1], y[1], z[1]);
        }
        Vec3 position = wanted.add(offset);

        // Never leave the camera inside a block: lift it until it is free.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && solid(level, position)) {
            Vec3 free = position;
            // The lift stops after 96 blocks. If the camera is still inside a block by then, it
            // stays at the last height tried.
            for (int up = 1; up <= 96 && solid(level, free); up++) free = position.add(0.0, up, 0.0);
            // The lift is added to the offset so the next frame's spring starts from the lifted
            // position instead of dropping back in.
            offset = offset.add(free.subtract(position));
            velocity = Vec3.ZERO;
            position = free;
        }
        return new CameraPose(position, pose.look(), pose.fov(), pose.roll());
    }

    private int chooseLayer(Cutscene cutscene, Shot current, float partial) {
        // With no obstacles the layer is always FREE.
        if (boxes == null || boxes.isEmpty()) return FREE;
        double overUnder = 0.0, overOver = 0.0;
        boolean touches = false;
        // This samples 17 poses along the shot.
        for (int i = 0; i <= 16; i++) {
            Vec3 p = current.path().pose(cutscene.subject(), partial, i / 16.0f).position();
            for (double[] box : boxes) {
                // The break leaves only the box loop; the displacement sums still cover every
                // sample.
                if (box[6] - 10.0 <= current.end() && inside(box, p, MARGIN)) {
                    touches = true;
                    break;
                }
            }
            // An infinite limit adds nothing, because the difference is clamped at 0.
            overUnder += Math.max(0.0, p.y - ceiling(p.x, p.z, current.end()));
            overOver += Math.max(0.0, roof(p.x, p.z, current.end()) - p.y);
        }
        // A layer is used only if some sample comes within MARGIN of a box. Equal totals choose
        // UNDER.
        if (!touches) return FREE;
        // Take the side that needs the smaller total displacement along the shot.
        return overUnder <= overOver ? UNDER : OVER;
    }

    /** Soft upper limit for a camera that stays under the obstacles. */
    private double ceiling(double x, double z, int until) { return layerHeight(x, z, until, true); }

    /** Soft lower limit for a camera that stays over the obstacles. */
    private double roof(double x, double z, int until) { return layerHeight(x, z, until, false); }

    private double layerHeight(double x, double z, int until, boolean under) {
        double least = Double.NaN;
        List<Double> heights = new ArrayList<>();
        for (double[] box : boxes) {
            if (box[6] - 10.0 > until) continue;
            double dx = Math.max(0.0, Math.max(box[0] - x, x - box[3]));
            double dz = Math.max(0.0, Math.max(box[2] - z, z - box[5]));
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= LAYER_REACH) continue;
            // The limit relaxes with distance from the footprint and vanishes at LAYER_REACH.
            double rise = 12.0 * (d / 6.0) * (d / 6.0) / Math.max(0.0001, 1 - d / LAYER_REACH * (d / LAYER_REACH));
            // Limits sit MARGIN + 2 = 5 blocks beyond the box. The roof is negated so the same
            // soft minimum yields a soft maximum.
            double h = under ? box[1] - MARGIN - 2.0 + rise : -(box[4] + MARGIN + 2.0 - rise);
            heights.add(h);
            least = Double.isNaN(least) ? h : Math.min(least, h);
        }
        // An infinite result means no limit, and softMin and softMax pass it through unchanged.
        if (Double.isNaN(least)) return under ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        // Smooth minimum (log-sum-exp) over all nearby limits.
        double sum = 0.0;
        // Every term is at most 1 because least is the minimum, so exp cannot overflow.
        for (double h : heights) sum += Math.exp(-(h - least) / LAYER_SOFT);
        // The result is at or below the smallest limit. Two equal limits give least - 3 * ln 2,
        // about 2.08 lower.
        double soft = least - LAYER_SOFT * Math.log(sum);
        return under ? soft : -soft;
    }

    private Vec3 pushOut(Vec3 position, float t) {
        List<double[]> near = new ArrayList<>();
        fx.obstacles(box -> {
            if (box[6] - 10.0 <= t) near.add(box);
        });
        Vec3 p = position;
        // Leaving one box can enter another, so there are up to 4 passes. After that the point may
        // still be inside a box.
        for (int round = 0; round < 4; round++) {
            boolean moved = false;
            for (double[] box : near) {
                if (!inside(box, p, MARGIN)) continue;
                moved = true;
                // Push out through the cheapest face; faces against the chosen layer cost more.
                double down = (p.y - (box[1] - MARGIN)) * (layer == OVER ? 1.6 : 1.0);
                double up = (box[4] + MARGIN - p.y) * (layer == UNDER ? 1.6 : 1.0);
                double west = (p.x - (box[0] - MARGIN)) * 1.25;
                double east = (box[3] + MARGIN - p.x) * 1.25;
                double north = (p.z - (box[2] - MARGIN)) * 1.25;
                double south = (box[5] + MARGIN - p.z) * 1.25;
                double least = Math.min(Math.min(down, up), Math.min(Math.min(west, east), Math.min(north, south)));
                // Ties go to the first face in this order. The 0.01 places the point clear of the
                // strict bounds in inside.
                if (least == down) p = new Vec3(p.x, box[1] - MARGIN - 0.01, p.z);
                else if (least == up) p = new Vec3(p.x, box[4] + MARGIN + 0.01, p.z);
                else if (least == west) p = new Vec3(box[0] - MARGIN - 0.01, p.y, p.z);
                else if (least == east) p = new Vec3(box[3] + MARGIN + 0.01, p.y, p.z);
                else if (least == north) p = new Vec3(p.x, p.y, box[2] - MARGIN - 0.01);
                else p = new Vec3(p.x, p.y, box[5] + MARGIN + 0.01);
            }
            if (!moved) break;
        }
        return p;
    }

    private static boolean inside(double[] box, Vec3 p, double margin) {
        return p.x > box[0] - margin && p.x < box[3] + margin
                && p.y > box[1] - margin && p.y < box[4] + margin
                && p.z > box[2] - margin && p.z < box[5] + margin;
    }

    private static boolean solid(ClientLevel level, Vec3 p) {
        BlockPos pos = BlockPos.containing(p);
        // Below the bottom of the world counts as solid too.
        return pos.getY() < level.getMinY()
                || !level.getBlockState(pos).getVisualShape(level, pos, CollisionContext.empty()).isEmpty();
    }

    /** Critically damped spring step in the style of SmoothDamp; returns the new value and velocity. */
    private static double[] spring(double x, double v, double target, double time, double dt) {
        // With SPRING 0.3 and one tick (dt 0.05): omega ≈ 6.67, k ≈ 0.333, and decay ≈ 1 / 1.395 ≈
        // 0.72.
        double omega = 2.0 / time;
        double k = omega * dt;
        double decay = 1.0 / (1.0 + k + 0.48 * k * k + 0.235 * k * k * k);
        double change = x - target;
        double temp = (v + omega * change) * dt;
        double next = target + (change + temp) * decay;
        return new double[]{next, (v - omega * temp) * decay};
    }

    private static double softMin(double a, double b, double soft) {
        // A +infinity limit leaves a unchanged; -infinity is returned as it is.
        if (Double.isInfinite(b)) return b > 0 ? a : b;
        double least = Math.min(a, b);
        // Equal inputs give min - soft * ln 2. When the inputs are far apart, the result tends to
        // the plain minimum.
        return least - soft * Math.log1p(Math.exp(-Math.abs(a - b) / soft));
    }

    private static double softMax(double a, double b, double soft) {
        return -softMin(-a, -b, soft);
    }

    private static float smooth(float x) {
        x = Mth.clamp(x, 0.0F, 1.0F);
        // This is smoothstep: 0 and 1 at the ends, 0.5 at 0.5, with zero slope at both ends.
        return x * x * (3.0F - 2.0F * x);
    }
}
