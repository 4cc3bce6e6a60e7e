/*
 * Carves seven craters and a trench along each Dipper link around an aimed point, over a fixed
 * schedule of ticks. The constructor offsets each star from the target by Dipper.node, at an angle
 * taken from the caster and target positions. It then holds chunk tickets over every crater and
 * along every link so the ground is loaded before carving. onTick lands each star at its own tick
 * and records the surface height under it, which later trenches interpolate between. It starts
 * each trench at its link tick and lets the trench's reach grow over LINK_RUN ticks. Tickets are
 * released once every carving is done after FINALE, or at onEnd after unfinished carvings are
 * finished.
 */
package com.selvitec.star;

import com.selvitec.registry.SelvitecBlocks;
import com.selvitec.spell.ActiveSpell;
import com.selvitec.spell.SpellUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** SS-04 Seven Stars: seven craters along the Dipper, landing one after another, then a trench cut along each
 *  link between two stars. Each landed star also leaves a crystal core in its crater. */
public final class SevenStarsSpell extends ActiveSpell {
    /** Phase timings, in ticks. */
    public static final int ARMED = 5, PRESS = 7, MARK = 9, LOCKS = 24, LOCK_STEP = 4;
    /**
     * Star i lands at LAND + i*LAND_STEP, so the seventh star (i=6) lands at 290+96=386, before
     * the first link starts at 398. The order matters because linkFloor reads the sampled ground
     * height at both ends of a link. Link k starts at 398+5k.
     */
    public static final int LAND = 290, LAND_STEP = 16, LINK = 398, LINK_STEP = 5, LINK_RUN = 8, FINALE = 440, DURATION = 560;
    /** Trench half-width, trench depth and width of the trace along its middle, in blocks. */
    public static final double TRENCH_W = 22.0, TRENCH_DEPTH = 48.0, TRACE_W = 4.0;
    /**
     * Passed to SpellEngine.aimGround by StarEngine.cast to choose the target point.
     */
    public static final double SKY_AIM = 400.0, REACH = 320.0;
    /** Carving work done per tick. */
    private static final int CHUNKS_PER_TICK = 24;
    /** Extra reach around craters and trenches; trench corridors get a ticket every 64 blocks. */
    private static final double MARGIN = 8.0, LINE_TICKET_SPACING = 64.0;
    /**
     * Radius in chunks of each ticket placed along a trench corridor.
     */
    private static final int LINE_TICKET_RADIUS = 2;

    /**
     * Kept so that releaseTicket removes exactly the positions and radii added in the constructor.
     */
    private final List<int[]> tickets = new ArrayList<>();          // { chunkX, chunkZ, radius in chunks }
    /**
     * Angle from Dipper.turn, fixed at cast time; every star position depends on it.
     */
    private final double turn;
    /**
     * World {x, z} of each star, set once in the constructor.
     */
    private final double[][] nodes = new double[Dipper.COUNT][];
    private final int[] ground = new int[Dipper.COUNT];              // surface y under each star, sampled at landing
    /**
     * Each entry stays null until land(i) runs at that star's landing tick, and entries in links
     * stay null until their link tick; allDone counts null as unfinished.
     */
    private final Carving[] craters = new Carving[Dipper.COUNT];
    private final Carving[] links = new Carving[Dipper.LINKS.length];
    /**
     * Set one tick before the first landing, so every carving is built after it is known.
     */
    private BlockPos spared;                                        // block under a creative caster, left uncarved
    /**
     * Guards releaseTicket so tickets are removed only once, whether through onTick or onEnd.
     */
    private boolean ticketHeld = true;

    public SevenStarsSpell(ServerPlayer caster, Vec3 target, long seed) {
        super(StarSkill.SEVEN_STARS, caster, caster.position(), target, seed, false);
        turn = Dipper.turn(caster.getX(), caster.getZ(), target.x, target.z);
        for (int i = 0; i < Dipper.COUNT; i++) {
            double[] n = Dipper.node(i, turn);
            nodes[i] = new double[] { target.x + n[0], target.z + n[1] };
        }
        // Tickets from the start, well ahead of the first landing.
        for (int i = 0; i < Dipper.COUNT; i++) {
            // Chunk coordinates come from floor division by 16. For a crater radius of 100, the
            // ticket radius is ceil((110+8)/16) = ceil(7.375) = 8 chunks.
            tickets.add(new int[] { Mth.floor(nodes[i][0]) >> 4, Mth.floor(nodes[i][1]) >> 4,
                    (int) Math.ceil((Dipper.craterRadius(i) * 1.1 + MARGIN) / 16.0) });
        }
        for (int[] link : Dipper.LINKS) {
            double[] a = nodes[link[0]], b = nodes[link[1]];
            // A 200-block link gives ceil(200/64) = 4 steps, so tickets are placed at j = 0..4,
            // including both ends. The max(1, ...) keeps at least the two end tickets when the
            // stars are close.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]) / LINE_TICKET_SPACING));
            for (int j = 0; j <= steps; j++) {
                double k = j / (double) steps;
                tickets.add(new int[] { Mth.floor(Mth.lerp(k, a[0], b[0])) >> 4,
                        Mth.floor(Mth.lerp(k, a[1], b[1])) >> 4, LINE_TICKET_RADIUS });
            }
        }
        for (int[] ticket : tickets) {
            level.getChunkSource().addTicketWithRadius(StarEngine.STRIKE_TICKET, new ChunkPos(ticket[0], ticket[1]), ticket[2]);
        }
    }

    public static int landTick(int i) { return LAND + i * LAND_STEP; }

    public static int linkTick(int k) { return LINK + k * LINK_STEP; }

    /**
     * Returns a copy, so callers cannot move a star.
     */
    public double[] node(int i) { return nodes[i].clone(); }

    /**
     * Spares a 5x5 square of columns centred on the spared block, at every height.
     */
    private boolean isSpared(int x, int z) {
        return spared != null && Math.abs(x - spared.getX()) <= 2 && Math.abs(z - spared.getZ()) <= 2;
    }

    /**
     * Depends only on the seed and the coordinates, so a block gets the same roll on every pass
     * and every tick.
     */
    private double hash(int x, int z) {
        return StarHash.unit(seed, x, z);
    }

    /* ---- crater ---- */

    private int craterFloor(int i, int x, int z) {
        // Integer.MIN_VALUE marks a column that this crater does not cut.
        if (isSpared(x, z)) {
            return Integer.MIN_VALUE;
        }
        double r = Dipper.craterRadius(i);
        double d = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]);
        // The rim wobbles by up to 7% of the radius in five lobes, phase-shifted per star, so no
        // two craters share an outline.
        double edge = r * (1 + 0.07 * Math.sin(Math.atan2(z - nodes[i][1], x - nodes[i][0]) * 5 + i));
        if (d > edge) {
            return Integer.MIN_VALUE;
        }
        double k = d / edge;
        // Depth follows (1-k²)(1-0.3k²): full craterDepth at the centre, 0.75*0.925 ≈ 0.69 of it
        // at half radius, and zero at the rim. It is clamped to the world's minimum height.
        double y = ground[i] - Dipper.craterDepth(i) * (1 - k * k) * (1 - 0.3 * k * k);
        return Math.max(Mth.floor(y), level.getMinY());
    }

    private BlockState craterSurface(int i, int x, int y, int z, BlockState was) {
        // A crater that is still carving leaves fluids, cores and any trench trace already laid in
        // its area as they are.
        if (!was.getFluidState().isEmpty() || was.is(SelvitecBlocks.STAR_CORE) || was.is(SelvitecBlocks.STAR_TRACE)) {
            return null;                                                                // fluids, cores and traces stay as they are
        }
        // Normalised distance from the centre, jittered by up to ±0.09, so the bands below have
        // ragged borders. Below 0.25 the block becomes obsidian-like, below 0.7 it becomes a mixed
        // middle band, and otherwise it becomes the outer band.
        double k = Math.hypot(x + 0.5 - nodes[i][0], z + 0.5 - nodes[i][1]) / Dipper.craterRadius(i) + (hash(x, z) - 0.5) * 0.18;
        // Uses different hash inputs from the jitter, so the block choice does not follow the band
        // jitter.
        double roll = hash(z * 3 + 7, x * 5 - 1);
        if (k < 0.25) {
            return (roll < 0.5 ? Blocks.CRYING_OBSIDIAN : roll < 0.8 ? Blocks.OBSIDIAN : Blocks.AMETHYST_BLOCK).defaultBlockState();
        }
        if (k < 0.7) {
            return (roll < 0.35 ? Blocks.AMETHYST_BLOCK : roll < 0.55 ? Blocks.CALCITE : roll < 0.8 ? Blocks.BLACKSTONE : Blocks.SMOOTH_BASALT).defaultBlockState();
        }
        // For a roll of 0.8 or above in the outer band, null is returned and that block keeps its
        // previous state.
        return roll < 0.3 ? Blocks.CALCITE.defaultBlockState() : roll < 0.55 ? Blocks.TUFF.defaultBlockState()
                : roll < 0.8 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : null;
    }

    /* ---- the cut between two stars ---- */

    /** {perpendicular distance, clamped projection 0..1} of a point against link k — shared by the cut and the trace. */
    private double[] againstLink(int k, double x, double z) {
        double[] a = nodes[Dipper.LINKS[k][0]], b = nodes[Dipper.LINKS[k][1]];
        double ex = b[0] - a[0], ez = b[1] - a[1];
        // Clamping the projection to 0..1 makes distances past either star measure to that star,
        // which gives the trench rounded ends.
        double u = Mth.clamp(((x - a[0]) * ex + (z - a[1]) * ez) / (ex * ex + ez * ez), 0, 1);
        return new double[] { Math.hypot(x - a[0] - ex * u, z - a[1] - ez * u), u };
    }

    private int linkFloor(int k, int x, int z) {
        if (isSpared(x, z)) {
            return Integer.MIN_VALUE;
        }
        double[] at = againstLink(k, x + 0.5, z + 0.5);
        if (at[0] > TRENCH_W) {
            return Integer.MIN_VALUE;
        }
        // The floor height slides linearly from one star's ground height to the other's along the
        // link.
        double g = Mth.lerp(at[1], ground[Dipper.LINKS[k][0]], ground[Dipper.LINKS[k][1]]);
        double s = at[0] / TRENCH_W;
        // The profile 1-s⁴ keeps the bottom nearly flat: at half-width the depth is 48*(1-0.0625)
        // = 45 blocks, and at the edge it is 0.
        return Math.max(Mth.floor(g - TRENCH_DEPTH * (1 - s * s * s * s)), level.getMinY());
    }

    private BlockState linkSurface(int k, int x, int y, int z, BlockState was) {
        if (!was.getFluidState().isEmpty() || was.is(SelvitecBlocks.STAR_CORE)) {
            return null;
        }
        // Unlike craterSurface, traces may be repainted here; only fluids and cores are kept.
        if (againstLink(k, x + 0.5, z + 0.5)[0] < TRACE_W) {
            return SelvitecBlocks.STAR_TRACE.defaultBlockState();
        }
        // Mixes in k so that overlapping trenches roll differently for the same block.
        double roll = hash(x * 11 + k, z * 7 - k);
        return (roll < 0.3 ? Blocks.BLACKSTONE : roll < 0.5 ? Blocks.AMETHYST_BLOCK : roll < 0.75 ? Blocks.SMOOTH_BASALT : Blocks.CALCITE).defaultBlockState();
    }

    /* ---- the crystal core at a star: a central spine with leaning spikes around it ---- */

    private Map<BlockPos, BlockState> core(int i) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        BlockState crystal = SelvitecBlocks.STAR_CORE.defaultBlockState();
        int cx = Mth.floor(nodes[i][0]), cz = Mth.floor(nodes[i][1]);
        // The core grows from the crater's deepest point, clamped to the world's minimum height.
        int base = Math.max(Mth.floor(ground[i] - Dipper.craterDepth(i)), level.getMinY());
        // Scales the core with crater size; a radius of 144 gives size 1.
        double size = Dipper.craterRadius(i) / 144.0;
        // Gives 5 to 7 spikes around the spine.
        int spikes = 5 + (int) (hash(i, 17) * 3);
        // s = -1 is the spine: yaw 0 and lean 0 make it vertical.
        for (int s = -1; s < spikes; s++) {
            double yaw = s < 0 ? 0 : (s + hash(i * 13 + s, 5) * 0.6) / spikes * Math.PI * 2;
            double lean = s < 0 ? 0 : 0.35 + hash(s, i * 7) * 0.5;
            // At size 1, the spine is 16*1.2*4 = 76.8 blocks long, while a spike is 7–14 base
            // units times the same factor.
            double length = (s < 0 ? 16 : 7 + hash(i + s * 3, 9) * 7) * (0.6 + 0.6 * size) * 4;    // the spine stands taller
            double thick = (s < 0 ? 2.2 : 1.2) * 4;
            for (double l = 0; l < length; l += 1) {
                // Thickness tapers from full at the base to 15% at the tip.
                double w = thick * (1 - l / length * 0.85);
                double px = cx + 0.5 + Math.cos(yaw) * Math.sin(lean) * l,
                        py = base + Math.cos(lean) * l,
                        pz = cz + 0.5 + Math.sin(yaw) * Math.sin(lean) * l;
                int r = (int) Math.ceil(w);
                for (int dx = -r; dx <= r; dx++) {
                    for (int dy = -r; dy <= r; dy++) {
                        for (int dz = -r; dz <= r; dz++) {
                            // Stamps a sphere of radius w at each step; the map absorbs
                            // overlapping positions.
                            if (dx * dx + dy * dy + dz * dz <= w * w) {
                                out.put(BlockPos.containing(px + dx, py + dy, pz + dz), crystal);
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /* ---- phases ---- */

    @Override
    protected void onTick(int t) {
        // The caster is warded every 10 ticks while the spell runs.
        if (caster != null && t % 10 == 0) {
            SpellUtil.ward(caster);
        }
        if (t == LAND - 1) {
            spared = StarEngine.footing(caster);
        }
        for (int i = 0; i < Dipper.COUNT; i++) {
            if (t == landTick(i)) {
                land(i);
            }
            // Each started crater keeps carving every tick until done, so craters can overlap in
            // time with trenches.
            if (craters[i] != null && !craters[i].done()) {
                craters[i].tick();
            }
        }
        for (int k = 0; k < links.length; k++) {
            double half = halfLength(k);
            if (t == linkTick(k)) {                                                 // the trench between two stars starts
                int a = Dipper.LINKS[k][0], b = Dipper.LINKS[k][1];
                Vec3 middle = new Vec3((nodes[a][0] + nodes[b][0]) * 0.5, target.y, (nodes[a][1] + nodes[b][1]) * 0.5);
                // Copied into a final local for the lambdas.
                final int kk = k;
                // The reach half + TRENCH_W + MARGIN covers the rounded trench ends past each
                // star.
                links[k] = Carving.flatten(level, middle, half + TRENCH_W + MARGIN,
                                (x, z) -> linkFloor(kk, x, z),
                                (x, y, z, was) -> linkSurface(kk, x, y, z, was), spared)
                        .perTick(CHUNKS_PER_TICK).lazy().named("Seven Stars line");
            }
            if (links[k] != null && !links[k].done()) {
                int since = t - linkTick(k);
                // With half = 100, the argument is 122*1/8 = 15.25 on the start tick and 122 after
                // seven ticks. From LINK_RUN ticks on, it is unbounded.
                links[k].tick(since >= LINK_RUN ? Double.MAX_VALUE : (half + TRENCH_W) * (since + 1.0) / LINK_RUN);
            }
            // Burns on even offsets 0, 2, 4, 6, 8 and 10 from the link's start, six hits in all.
            if (t >= linkTick(k) && t <= linkTick(k) + LINK_RUN + 2 && (t - linkTick(k)) % 2 == 0) {
                burnLink(k);
            }
        }
        // Releases only after FINALE and once every crater and link has been created and is done.
        if (ticketHeld && t > FINALE && allDone()) {
            releaseTicket();
        }
    }

    private double halfLength(int k) {
        double[] a = nodes[Dipper.LINKS[k][0]], b = nodes[Dipper.LINKS[k][1]];
        return Math.hypot(b[0] - a[0], b[1] - a[1]) * 0.5;
    }

    private boolean allDone() {
        for (Carving c : craters) {
            if (c == null || !c.done()) {
                return false;
            }
        }
        for (Carving c : links) {
            if (c == null || !c.done()) {
                return false;
            }
        }
        return true;
    }

    private void land(int i) {
        int x = Mth.floor(nodes[i][0]), z = Mth.floor(nodes[i][1]);
        // Checked without loading the chunk; the core is painted only when this is true.
        boolean landed = level.getChunkSource().getChunkNow(x >> 4, z >> 4) != null;
        // Subtracting one gives the top solid block rather than the air above it.
        ground[i] = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        double r = Dipper.craterRadius(i);
        final int ii = i;
        // The reach r*1.1 + MARGIN covers the rim wobble of up to 1.07r and matches the crater's
        // ticket radius.
        craters[i] = Carving.flatten(level, new Vec3(nodes[i][0], ground[i], nodes[i][1]), r * 1.1 + MARGIN,
                        (cx, cz) -> craterFloor(ii, cx, cz),
                        (cx, cy, cz, was) -> craterSurface(ii, cx, cy, cz, was), spared)
                .perTick(CHUNKS_PER_TICK).lazy().named("Seven Stars crater");
        craters[i].tick();                                                          // two steps right away on touchdown
        craters[i].tick();
        if (landed) {                                                               // the core only where the star's chunk is loaded
            Carving.paint(level, core(i));
        }
        // Hits entities within r+32 horizontally, from 32 blocks below the crater floor up past
        // the build height.
        kill(nodes[i][0], nodes[i][1], r + 32, ground[i] - Dipper.craterDepth(i) - 32);
    }

    /** Hits everything within reach of link k's line. */
    private void burnLink(int k) {
        int a = Dipper.LINKS[k][0], b = Dipper.LINKS[k][1];
        // The padding exceeds the TRENCH_W+6 filter below, so the box never clips an entity that
        // the filter would accept.
        double pad = TRENCH_W + 8;
        AABB box = new AABB(Math.min(nodes[a][0], nodes[b][0]) - pad, level.getMinY() - 16, Math.min(nodes[a][1], nodes[b][1]) - pad,
                Math.max(nodes[a][0], nodes[b][0]) + pad, level.getMaxY() + 16, Math.max(nodes[a][1], nodes[b][1]) + pad);
        for (Entity entity : level.getEntities((Entity) null, box, e -> againstLink(k, e.getX(), e.getZ())[0] <= TRENCH_W + 6)) {
            StarEngine.hit(level, entity, caster, true);
        }
    }

    private void kill(double x, double z, double radius, double below) {
        AABB box = new AABB(x - radius, below, z - radius, x + radius, level.getMaxY() + 64, z + radius);
        // Narrows the box to a vertical cylinder.
        for (Entity entity : level.getEntities((Entity) null, box, e -> Math.hypot(e.getX() - x, e.getZ() - z) <= radius)) {
            StarEngine.hit(level, entity, caster, true);
        }
    }

    private void releaseTicket() {
        if (!ticketHeld) {
            return;
        }
        ticketHeld = false;
        for (int[] ticket : tickets) {
            level.getChunkSource().removeTicketWithRadius(StarEngine.STRIKE_TICKET, new ChunkPos(ticket[0], ticket[1]), ticket[2]);
        }
    }

    @Override
    protected void onEnd() {
        // Completes any carving still in progress before the tickets go away; carvings not yet
        // started stay null and are skipped.
        for (Carving c : craters) {
            if (c != null) {
                c.finish();
            }
        }
        for (Carving c : links) {
            if (c != null) {
                c.finish();
            }
        }
        releaseTicket();
    }
}
