/*
 * Shapes the terrain scar of a bolt-rifle impact as two carvings: a bowl out to 1.3 times the
 * radius and a skirt beyond it out to the outer radius. `plan` builds one instance, then hands its
 * `floor` and `surface` methods to `Carving.flatten` as callbacks, one per column target height
 * and one per block material. Both callbacks read the same per-shot seed, so the rim wobble, glass
 * pattern and skirt noise agree between them. The seven lobe points are fixed in the constructor
 * before any callback runs.
 */
package com.selvitec.rifle.shot;

import com.selvitec.star.Carving;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class BoltCrater {

    /**
     * Number of lobe points around the glass floor; both the sea-lantern dots and the star pattern
     * in `glass` loop over it.
     */
    private static final int LOBES = 7;

    private final ServerLevel level;
    private final int floorY;
    private final double centreX;
    private final double centreZ;
    private final int groundY;
    private final double radius;
    private final double depth;
    private final double outer;
    private final double skirtDepth;
    private final long seed;
    private final double[] lobeX = new double[LOBES];
    private final double[] lobeZ = new double[LOBES];

    /**
     * Count of height steps in the skirt terraces, applied in `floor`.
     */
    private static final int SKIRT_STEPS = 24;

    private BoltCrater(ServerLevel level, Vec3 centre, int groundY, double radius, double outer, long seed, int floorY) {
        this.level = level;
        // The outer radius is kept at least as wide as the bowl's 1.3 × radius cut, so the skirt
        // ring is never negative. Depth example: radius 10 gives depth max(2, 4) = 4 and skirt
        // depth max(2, 1.8) = 2.
        this.outer = Math.max(outer, radius * 1.3D);
        this.skirtDepth = Math.max(2.0D, 0.18D * radius);
        this.floorY = floorY;
        this.centreX = centre.x;
        this.centreZ = centre.z;
        this.groundY = groundY;
        this.radius = radius;
        this.depth = Math.max(2.0D, 0.4D * radius);
        this.seed = seed;

        // The low 16 bits of the seed turn the lobe ring to a random start angle, which is then
        // split into seven equal steps on a circle of 0.72 × radius. That circle is also one of
        // the prism rings in `glass`.
        double base = (seed & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;
        for (int i = 0; i < LOBES; i++) {
            double angle = base + i * Math.PI * 2.0D / LOBES;
            this.lobeX[i] = centreX + Math.cos(angle) * radius * 0.72D;
            this.lobeZ[i] = centreZ + Math.sin(angle) * radius * 0.72D;
        }
    }

    public static Carving[] plan(ServerLevel level, Vec3 centre, int groundY, double radius, double outer, long seed) {
        // The floor limit is kept two blocks above the world's minimum height, so the bowl can
        // never cut the bottom layers.
        BoltCrater crater = new BoltCrater(level, centre, groundY, radius, outer, seed, level.getMinY() + 2);
        Vec3 at = new Vec3(centre.x, groundY, centre.z);
        // Both carvings use Integer.MIN_VALUE, the same no-target marker `floor` and `top` return,
        // to split columns between them. The bowl takes only columns inside 1.3 × radius and the
        // skirt takes only those outside.
        Carving bowl = Carving.flatten(level, at, radius * 1.3D,
                (x, z) -> crater.inBowl(x, z) ? crater.floor(x, z) : Integer.MIN_VALUE, crater::surface, null)
                .perTick(40).named("Bolt rifle crater");
        Carving skirt = Carving.flatten(level, at, crater.outer,
                (x, z) -> crater.inBowl(x, z) ? Integer.MIN_VALUE : crater.floor(x, z), crater::surface, null)
                .perTick(40).named("Bolt rifle crater skirt").lazy();
        return new Carving[] { bowl, skirt };
    }

    /**
     * The test is against (1.3 × radius)², which matches the 1.3 × radius extent passed for the
     * bowl. The block centre (x + 0.5, z + 0.5) is used, not its corner.
     */
    private boolean inBowl(int x, int z) {
        double dx = x + 0.5D - centreX;
        double dz = z + 0.5D - centreZ;
        return dx * dx + dz * dz < radius * radius * 1.69D;
    }

    /**
     * Rim radius at a given angle is the radius plus three seeded sine wobbles. Their amplitudes
     * sum to 0.13, so the edge stays between 0.87r and 1.13r, always inside the 1.3r bowl cut.
     */
    private double edge(double angle) {
        double phase = (seed & 0xFFFFL) * 0.001D;
        return radius * (1.0D
                + 0.06D * Math.sin(angle * 5.0D + phase)
                + 0.04D * Math.sin(angle * 11.0D + phase * 3.0D)
                + 0.03D * Math.sin(angle * 23.0D + phase * 7.0D));
    }

    private int floor(int x, int z) {
        double dx = x + 0.5D - centreX;
        double dz = z + 0.5D - centreZ;
        double d = Math.sqrt(dx * dx + dz * dz);
        double edge = edge(Math.atan2(dz, dx));
        // Inside the rim the floor is a parabola. For depth 4, the centre sits at groundY - 4, and
        // halfway to the edge (k = 0.5) it sits at groundY - round(4 × 0.75) = groundY - 3. It is
        // never below floorY.
        if (d < edge) {
            double k = d / edge;
            return Math.max(floorY, groundY - (int) Math.round(depth * (1.0D - k * k)));
        }
        if (d < outer) {
            int top = top(x, z);
            if (top == Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            // The distance past the rim is normalised to k in [0, 1]. The divisor is at least 1,
            // so a rim touching the outer radius cannot divide by zero.
            double k = Math.min(1.0D, (d - edge) / Math.max(1.0D, outer - edge));
            // Jitter is drawn from 10 hash bits and scales the cut by 0.75 to 1.25 per column.
            double jitter = 0.75D + 0.5D * ((hash(x, z) & 0x3FFL) / 1023.0D);
            int cut = (int) Math.round(skirtDepth * Math.pow(1.0D - k, 1.1D) * jitter);
            // The terrace rises one step per 1/24 of k, each step max(1, outer/96) blocks high.
            // For outer 24, k = 0.5 gives groundY + 12.
            int terrace = groundY + (int) Math.round(
                    Math.floor(k * SKIRT_STEPS) * Math.max(1.0D, outer * 0.25D / SKIRT_STEPS));
            // Both choices are capped at the current top, so the skirt only lowers ground and
            // never builds it up. The cut deepens nearest the rim and fades toward the outer
            // radius.
            return Math.max(top - cut, Math.min(terrace, top));
        }
        return Integer.MIN_VALUE;
    }

    private BlockState surface(int x, int y, int z, BlockState was) {
        // Air and fluid blocks get null. This is the same result as skirt blocks that lose the
        // falloff test below.
        if (was.isAir() || !was.getFluidState().isEmpty()) {
            return null;
        }
        double dx = x + 0.5D - centreX;
        double dz = z + 0.5D - centreZ;
        double d = Math.sqrt(dx * dx + dz * dz);
        double edge = edge(Math.atan2(dz, dx));
        long h = hash(x, z);

        // The surface has three bands: a glass pattern out to 85% of the rim, a basalt/blackstone
        // lip to the rim with about one block in four smooth basalt, and sparse debris on the
        // skirt.
        if (d < edge * 0.85D) {
            return glass(x + 0.5D, z + 0.5D, d, h);
        }
        if (d < edge) {
            return (h & 3L) == 0L ? Blocks.SMOOTH_BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        }

        double k = Math.min(1.0D, (d - edge) / Math.max(1.0D, outer - edge));
        // A debris block is placed with probability (1 - k)^0.8. It is certain at the rim and
        // falls to none at the outer radius, using three hash digits as the roll.
        if ((h % 1000L) / 1000.0D > Math.pow(1.0D - k, 0.8D)) {
            return null;
        }
        return switch ((int) (h % 5)) {
            case 0 -> Blocks.TUFF.defaultBlockState();
            case 1 -> Blocks.BASALT.defaultBlockState();
            case 2 -> Blocks.GRAVEL.defaultBlockState();
            default -> Blocks.COARSE_DIRT.defaultBlockState();
        };
    }

    /**
     * Finds the surface height of a column in an already loaded chunk, scanning down at most 40
     * blocks from the motion-blocking heightmap. Logs, leaves, replaceable blocks and non-solid
     * blocks are skipped, so trees and grass do not count as ground. It returns the marker for
     * unloaded chunks or when fluid is met. If the scan runs out, it returns the last height it
     * checked.
     */
    private int top(int x, int z) {
        LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) {
            return Integer.MIN_VALUE;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15);
        for (int i = 0; i < 40 && y > level.getMinY(); i++, y--) {
            BlockState state = chunk.getBlockState(pos.set(x, y, z));
            if (!state.getFluidState().isEmpty()) {
                return Integer.MIN_VALUE;
            }
            if (state.isAir() || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.canBeReplaced() || !Targets.blocksMotion(state)) {
                continue;
            }
            return y + 1;
        }
        return y + 1;
    }

    private BlockState glass(double x, double z, double d, long h) {
        for (int i = 0; i < LOBES; i++) {
            // A sea lantern marks each lobe point within a radius of at least 1.2 blocks, growing
            // with radius × 0.035.
            if (sqr(x - lobeX[i]) + sqr(z - lobeZ[i]) < sqr(Math.max(1.2D, radius * 0.035D))) {
                return Blocks.SEA_LANTERN.defaultBlockState();
            }
        }

        double width = 0.6D + radius * 0.006D;
        // Prismarine rings sit at fixed fractions of the base radius, not the wobbling edge, with
        // half-width 0.6 + 0.006 × radius.
        for (double ring : new double[] { 0.20D, 0.46D, 0.72D, 0.80D }) {
            if (Math.abs(d - radius * ring) < width) {
                return Blocks.PRISMARINE_BRICKS.defaultBlockState();
            }
        }
        // Each lobe is joined to the lobe three steps ahead, forming a seven-point star drawn with
        // the same line width as the rings.
        for (int i = 0; i < LOBES; i++) {
            int j = (i + 3) % LOBES;
            if (segment(x, z, lobeX[i], lobeZ[i], lobeX[j], lobeZ[j]) < width) {
                return Blocks.PRISMARINE_BRICKS.defaultBlockState();
            }
        }

        return (h & 7L) == 0 ? Blocks.STAINED_GLASS.lime().defaultBlockState() : Blocks.STAINED_GLASS.green().defaultBlockState();
    }

    /**
     * Distance from a point to segment a–b. The projection factor is clamped to [0, 1], so points
     * beyond an end measure to that end.
     */
    private static double segment(double px, double pz, double ax, double az, double bx, double bz) {
        double ex = bx - ax;
        double ez = bz - az;
        double k = Math.max(0.0D, Math.min(1.0D, ((px - ax) * ex + (pz - az) * ez) / (ex * ex + ez * ez)));
        return Math.sqrt(sqr(px - ax - ex * k) + sqr(pz - az - ez * k));
    }

    private static double sqr(double v) {
        return v * v;
    }

    /**
     * A deterministic per-column hash of x, z and the seed. The sign bit is masked off, so the `%`
     * and `&` uses elsewhere always get non-negative values.
     */
    private long hash(int x, int z) {
        long h = ((long) x * -7046029254386353131L) ^ ((long) z * -4417276706812531889L) ^ seed;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        return h & Long.MAX_VALUE;
    }
}
