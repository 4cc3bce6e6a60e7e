package com.selvitec.star;

import com.selvitec.registry.TesseractLatticeBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns one cell's snapshot and layout values into a block plan. It only reads the level through
 * the snapshot, so every source position it touches must lie inside the snapshotted area.
 */
final class TesseractBuild {

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private TesseractBuild() {}

    /** Copy of every block state in the working area. Layout is x, then z,
     *  then y, so a column's states sit next to each other. */
    static final class Snapshot {
        private final int x0, z0, side, yLo, ySpan;
        private final BlockState[] states;

        private Snapshot(int x0, int z0, int side, int yLo, int ySpan, BlockState[] states) {
            this.x0 = x0;
            this.z0 = z0;
            this.side = side;
            this.yLo = yLo;
            this.ySpan = ySpan;
            this.states = states;
        }

        /** Reads the side × side area from yLo to yHi (inclusive) out of the level. */
        static Snapshot take(ServerLevel level, int x0, int z0, int side, int yLo, int yHi) {
            int ySpan = yHi - yLo + 1;
            BlockState[] states = new BlockState[side * side * ySpan];
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            for (int dx = 0; dx < side; dx++) {
                for (int dz = 0; dz < side; dz++) {
                    for (int dy = 0; dy < ySpan; dy++) {
                        // Index is (dx * side + dz) * ySpan + dy, so one column's ySpan states are
                        // contiguous. With side 4 and ySpan 10, (1, 2, 3) lands at 63.
                        states[(dx * side + dz) * ySpan + dy] =
                                level.getBlockState(at.set(x0 + dx, yLo + dy, z0 + dz));
                    }
                }
            }
            return new Snapshot(x0, z0, side, yLo, ySpan, states);
        }

        /** Whether the position lies inside the snapshotted area. */
        boolean contains(BlockPos at) {
            int dx = at.getX() - x0, dz = at.getZ() - z0, dy = at.getY() - yLo;
            return dx >= 0 && dx < side && dz >= 0 && dz < side && dy >= 0 && dy < ySpan;
        }

        BlockState get(int x, int y, int z) {
            // There is no bounds check. A y or z outside the area does not throw; it reads a
            // neighbouring column, so check contains() first when unsure.
            return states[((x - x0) * side + (z - z0)) * ySpan + (y - yLo)];
        }

        /** True when no block in the area differs from the snapshot. */
        boolean unchanged(ServerLevel level) {
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            for (int dx = 0; dx < side; dx++) {
                for (int dz = 0; dz < side; dz++) {
                    for (int dy = 0; dy < ySpan; dy++) {
                        // Identity comparison is enough because each distinct block state is one
                        // shared instance.
                        if (level.getBlockState(at.set(x0 + dx, yLo + dy, z0 + dz))
                                != states[(dx * side + dz) * ySpan + dy]) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /** Per-cell layout values derived from the seed rolls. */
    record Region(int height, int shape, int tall, int base, int lift, int floor,
                  List<int[]> frames) {}

    /** Build inputs for one cell. */
    record Job(Snapshot snapshot, Region region, int lx, int lz, int cageY,
               int x0, int z0, int side, int hueSpan, long seed,
               int minY, int maxY) {}

    /**
     * The block plan for one cell: the cage column is cleared and floored, the
     * source blocks are reshaped and placed below the lift height, and the rows
     * above it go into rotated frames outlined with lattice edges.
     */
    static TesseractPlan build(Job job) {
        Region reg = job.region();
        int height = reg.height(), side = job.side();
        int x0 = job.x0(), z0 = job.z0(), cageY = job.cageY(), floor = reg.floor();
        int top = cageY + height - 1, minY = job.minY(), maxY = job.maxY();
        Snapshot snap = job.snapshot();
        TesseractPlan plan = new TesseractPlan(x0, z0, side, floor, maxY);

        // Index the source blocks into a palette so transforms run once per distinct state.
        int[] pal = new int[side * height * side]; // 0 = air (never translated)
        List<BlockState> palette = new ArrayList<>();
        // Slot 0 holds null, so index 0 in pal means "skip" and real states start at 1.
        palette.add(null);
        Map<BlockState, Integer> index = new HashMap<>();
        for (int dx = 0; dx < side; dx++) {
            for (int dz = 0; dz < side; dz++) {
                for (int dy = 0; dy < height; dy++) {
                    BlockState st = snap.get(x0 + dx, cageY + dy, z0 + dz);
                    // Air, block-entity blocks and bedrock stay at index 0 and are never moved.
                    if (st.isAir() || st.hasBlockEntity() || st.is(Blocks.BEDROCK)) {
                        continue;
                    }
                    Integer idx = index.get(st);
                    if (idx == null) {
                        idx = palette.size();
                        palette.add(st);
                        index.put(st, idx);
                    }
                    pal[(dx * height + dy) * side + dz] = idx;
                }
            }
        }

        // Clear every column above the floor (bedrock kept near the bottom) and
        // lay the floor: lattice on the edge, a noise-picked accent inside.
        for (int dx = 0; dx < side; dx++) {
            for (int dz = 0; dz < side; dz++) {
                int x = x0 + dx, z = z0 + dz;
                boolean edge = dx == 0 || dz == 0 || dx == side - 1 || dz == side - 1;
                // Bedrock can only sit in the five rows from minY up, so only those rows are
                // checked one by one. With minY -64 and floor -62, y -61..-60 is checked and -59
                // up to top is filled.
                int lowEnd = Math.min(minY + 4, top);
                for (int y = floor + 1; y <= lowEnd; y++) {
                    if (!snap.get(x, y, z).is(Blocks.BEDROCK)) plan.put(x, y, z, AIR);
                }
                plan.fill(x, z, Math.max(floor + 1, minY + 5), top, AIR);
                if (!snap.get(x, floor, z).is(Blocks.BEDROCK)) {
                    BlockState bottom = edge
                            ? TesseractLatticeBlock.withHue(TesseractMath.latticeHue(
                                    job.lx() * side + dx, job.lz() * side + dz, job.hueSpan()))
                            : floorBlock(TesseractMath.unit(job.seed(), x, z));
                    plan.put(x, floor, z, bottom);
                }
            }
        }

        // Shape and frame-rotation transforms, computed per palette state.
        int shape = reg.shape();
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 1; i < palette.size(); i++) {
            states[i] = TesseractStates.shaped(TesseractStates.registry(palette.get(i)), shape);
        }
        BlockState[][] variants = new BlockState[4][];
        for (int kind = 0; kind < 4; kind++) {
            variants[kind] = new BlockState[palette.size()];
            for (int i = 1; i < palette.size(); i++) {
                variants[kind][i] =
                        kind == 0 ? states[i] : TesseractStates.shaped(states[i], kind);
            }
        }

        // Frames looked up by their 16-block cell in the shaped body.
        int liftY = reg.lift(), baseY = reg.base(), tall = reg.tall();
        Map<Long, int[]> frameAt = new HashMap<>();
        for (int[] e : reg.frames()) {
            // The key uses y relative to the lift, the same as the lookup below.
            frameAt.put(TesseractMath.cellKey(e[0], e[1] - liftY, e[2]), e);
        }
        // Shape 3 keeps only the top min(height, side) source rows, centred along z.
        int minOff = shape == 3 ? (side - Math.min(height, side)) / 2 : 0;
        // Side 16, height 10 gives minOff 3, and z runs 3..12. Height 24 keeps rows 8..23, and z
        // runs 0..15.
        int topCut = Math.min(height, side);
        for (int vx = 0; vx < side; vx++) {
            for (int vy = 0; vy < height; vy++) {
                for (int vz = 0; vz < side; vz++) {
                    int idx = pal[(vx * height + vy) * side + vz];
                    if (idx == 0) continue;
                    if (shape == 3 && vy < height - topCut) continue;
                    int bx, by, bz;
                    switch (shape) {
                        case 1 -> { bx = side - 1 - vz; by = vy; bz = vx; }
                        case 2 -> { bx = vx; by = height - 1 - vy; bz = side - 1 - vz; }
                        case 3 -> { bx = vx; by = vz; bz = height - 1 - vy + minOff; }
                        default -> { bx = vx; by = vy; bz = vz; }
                    }
                    // Rows under the lift height keep their reshaped position, shifted up to the
                    // base.
                    if (by < liftY) {
                        plan.put(x0 + bx, baseY + by, z0 + bz, states[idx]);
                        continue;
                    }
                    int[] e = frameAt.get(TesseractMath.cellKey(bx, by - liftY, bz));
                    // Rows above the lift that fall in no frame's cell are dropped.
                    if (e == null) continue;
                    // A key match puts bx in the frame's x cell and bz in its z cell, so dx and dz
                    // are 0..15.
                    int dx = bx - e[0], dy = by - e[1], dz = bz - e[2];
                    BlockState st = variants[e[6]][idx];
                    // Each case uses 15 - d rather than -d, so the rotated block stays inside the
                    // frame's 16³ box.
                    switch (e[6]) {
                        case 1 -> plan.put(e[3] + 15 - dz, e[4] + dy, e[5] + dx, st);
                        case 2 -> plan.put(e[3] + dx, e[4] + 15 - dy, e[5] + 15 - dz, st);
                        case 3 -> plan.put(e[3] + dx, e[4] + dz, e[5] + 15 - dy, st);
                        default -> plan.put(e[3] + dx, e[4] + dy, e[5] + dz, st);
                    }
                }
            }
        }
        // This runs after the body, so on the frame outline the lattice put comes last.
        for (int[] e : reg.frames()) {
            // Lattice edges of each 16³ frame, hue shifted by layer and cell.
            BlockState hue = TesseractLatticeBlock.withHue(
                    Math.floorMod(e[7] + job.lx() + job.lz(), 7));
            for (int d = 0; d < 16; d++) {
                for (int c = 0; c < 4; c++) {
                    // c walks the four corners of a face. Each pass traces one edge along each
                    // axis, giving all 12 edges; the corners are written more than once.
                    int a = (c & 1) != 0 ? 15 : 0;
                    int b = (c & 2) != 0 ? 15 : 0;
                    plan.put(e[3] + d, e[4] + a, e[5] + b, hue);
                    plan.put(e[3] + a, e[4] + d, e[5] + b, hue);
                    plan.put(e[3] + a, e[4] + b, e[5] + d, hue);
                }
            }
        }
        return plan;
    }

    /** Floor accent by noise roll — basalt/calcite/tuff, ~10% tinted glass. */
    static BlockState floorBlock(double roll) {
        // For a uniform roll in [0, 1) this gives 40%, 30%, 20% and 10%.
        return (roll < 0.4 ? Blocks.SMOOTH_BASALT
                : roll < 0.7 ? Blocks.CALCITE
                : roll < 0.9 ? Blocks.TUFF
                : Blocks.TINTED_GLASS).defaultBlockState();
    }
}
