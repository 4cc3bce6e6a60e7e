package com.selvitec.star;

import com.selvitec.SelvitecMaxMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.LongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * A description of blocks to place in the world: a dense box stored in a flat array, plus sparse
 * positions outside that box.
 */
final class TesseractPlan {

    /**
     * How long a write waits for the light engine to settle the sections it wakes before it writes
     * anyway.
     */
    private static final long LIGHT_WAIT_NANOS = 10_000_000_000L;

    private final int x0;
    private final int z0;
    private final int side;
    private final int yLo;
    private final int yHi;
    private final int ySpan;
    /** Dense box content, {@code (rx * side + rz) * ySpan + (y - yLo)}; {@code null} = nothing recorded. */
    private final BlockState[] dense;
    /** Blocks outside the dense box. */
    private final Map<Long, BlockState> sparse = new HashMap<>();

    TesseractPlan(int x0, int z0, int side, int yLo, int yHi) {
        this.x0 = x0;
        this.z0 = z0;
        this.side = side;
        this.yLo = yLo;
        this.yHi = yHi;
        // ySpan is 0 when the box has no width or yHi is below yLo. The dense array is then empty
        // and every put goes to the sparse map.
        this.ySpan = side > 0 && yHi >= yLo ? yHi - yLo + 1 : 0;
        // For example, side 32 with yLo 60 and yHi 75 gives ySpan 16 and 32 * 32 * 16 = 16384
        // entries.
        this.dense = new BlockState[side * side * ySpan];
    }

    /** A plan with no dense box; every block goes to the sparse map. */
    static TesseractPlan sparseOnly() {
        // yHi -1 is below yLo 0, so ySpan and the dense array are both empty.
        return new TesseractPlan(0, 0, 0, 0, -1);
    }

    /** Record a block; air is stored explicitly so it overwrites whatever the destination held. */
    void put(int x, int y, int z, BlockState state) {
        int rx = x - x0;
        int rz = z - z0;
        if (rx >= 0 && rx < side && rz >= 0 && rz < side && y >= yLo && y <= yHi) {
            // With side 4 and ySpan 10, rx 1, rz 2 and y = yLo + 3 land at (1 * 4 + 2) * 10 + 3 =
            // 63.
            dense[(rx * side + rz) * ySpan + (y - yLo)] = state;
        } else {
            sparse.put(BlockPos.asLong(x, y, z), state);
        }
    }

    /**
     * Both ends are inclusive; yFrom above yTo records nothing.
     */
    void fill(int x, int z, int yFrom, int yTo, BlockState state) {
        for (int y = yFrom; y <= yTo; y++) {
            put(x, y, z, state);
        }
    }

    /** Visit every recorded block, including explicit air. */
    void forEach(BiConsumer<BlockPos, BlockState> action) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int rx = 0; rx < side; rx++) {
            for (int rz = 0; rz < side; rz++) {
                for (int dy = 0; dy < ySpan; dy++) {
                    BlockState state = dense[(rx * side + rz) * ySpan + dy];
                    if (state != null) {
                        // The same mutable position is passed for every dense block, so the action
                        // must copy it if it keeps it.
                        action.accept(scratch.set(x0 + rx, yLo + dy, z0 + rz), state);
                    }
                }
            }
        }
        for (Map.Entry<Long, BlockState> entry : sparse.entrySet()) {
            action.accept(BlockPos.of(entry.getKey()), entry.getValue());
        }
    }

    /** Prepare a streaming write of this plan into the level. */
    Write begin(ServerLevel level, LongConsumer touched, boolean verify, TesseractBuild.Snapshot guard) {
        return new Write(this, level, touched, verify, guard);
    }

    /**
     * An in-progress write to the world. Writes one section-aligned slab of one chunk per step and
     * returns when its time budget runs out, so a large plan is spread over several ticks. Light
     * work is left to the engine and scheduled once per chunk, after its last slab.
     */
    static final class Write {

        enum Step { WAITING, WRITING, DONE, STALE }

        private final TesseractPlan plan;
        private final ServerLevel level;
        private final ThreadedLevelLightEngine light;
        private final LongConsumer touched;
        private final boolean verify;
        private final TesseractBuild.Snapshot guard;
        private final long[] order;
        /** Sparse blocks bucketed by chunk, positioned once rather than at every slab. */
        private final Map<Long, List<Map.Entry<BlockPos, BlockState>>> sparseByChunk = new HashMap<>();
        /** Completed once the light engine has processed each written chunk. */
        private final Map<Long, CompletableFuture<Void>> lights = new HashMap<>();
        /** Light tasks for the sections woken before writing; writing waits on these. */
        private final List<CompletableFuture<?>> wake = new ArrayList<>();
        /** Past this the plan is written even if the light engine has not settled. */
        private final long waitDeadline;
        private boolean awake;
        private boolean aborted;
        private boolean reportedLate;
        private int cursor;
        private int slab;
        private int mismatches;
        private int kept;
        /** Longest single step observed so far. */
        private long longestChunk;
        /** Most blocks written in a single step. */
        private int longestStepBlocks;
        /** The chunk currently being written; live only across the slabs of one chunk. */
        private LevelChunk stepChunk;
        private boolean[] stepDirty;
        /** Blocks written during the current step, dense and sparse together. */
        private int stepBlocks;
        /** Start time of the most recent step. */
        private long lastChunkStart;
        private final int slabs;

        Write(TesseractPlan plan, ServerLevel level, LongConsumer touched, boolean verify,
                TesseractBuild.Snapshot guard) {
            this.plan = plan;
            this.level = level;
            this.light = level.getChunkSource().getLightEngine();
            this.touched = touched;
            this.verify = verify;
            this.guard = guard;
            int sections = level.getSectionsCount();
            // Section index of each dense row.
            int[] sectionOfDy = new int[plan.ySpan];
            for (int dy = 0; dy < plan.ySpan; dy++) {
                sectionOfDy[dy] = level.getSectionIndex(plan.yLo + dy);
            }
            Map<Long, boolean[]> wakeSections = new HashMap<>();
            LinkedHashSet<Long> keys = new LinkedHashSet<>();
            if (plan.side > 0 && plan.ySpan > 0) {
                // floorDiv keeps negative coordinates in the right chunk: x0 = -5 lies in chunk
                // -1, not chunk 0.
                for (int cx = Math.floorDiv(plan.x0, 16); cx <= Math.floorDiv(plan.x0 + plan.side - 1, 16); cx++) {
                    for (int cz = Math.floorDiv(plan.z0, 16); cz <= Math.floorDiv(plan.z0 + plan.side - 1, 16); cz++) {
                        long key = ChunkPos.pack(cx, cz);
                        int[] r = plan.rect(cx, cz);
                        boolean[] woke = null;
                        boolean any = false;
                        for (int rx = r[0]; rx <= r[1]; rx++) {
                            for (int rz = r[2]; rz <= r[3]; rz++) {
                                int base = (rx * plan.side + rz) * plan.ySpan;
                                for (int dy = 0; dy < plan.ySpan; dy++) {
                                    BlockState state = plan.dense[base + dy];
                                    if (state == null) {
                                        continue;
                                    }
                                    // Explicit air still puts the chunk in the write order, even
                                    // though it wakes no section.
                                    any = true;
                                    // Only non-air blocks can wake a section.
                                    if (!state.isAir()) {
                                        if (woke == null) {
                                            woke = new boolean[sections];
                                        }
                                        woke[sectionOfDy[dy]] = true;
                                    }
                                }
                            }
                        }
                        if (any) {
                            keys.add(key);
                        }
                        if (woke != null) {
                            wakeSections.put(key, woke);
                        }
                    }
                }
            }
            for (Map.Entry<Long, BlockState> entry : plan.sparse.entrySet()) {
                BlockPos pos = BlockPos.of(entry.getKey());
                // An arithmetic shift floors for negative coordinates, matching floorDiv(x, 16).
                long key = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
                sparseByChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(Map.entry(pos, entry.getValue()));
                keys.add(key);
                if (!entry.getValue().isAir()) {
                    wakeSections.computeIfAbsent(key, k -> new boolean[sections])[level.getSectionIndex(pos.getY())] = true;
                }
            }
            // Sections that are still empty but will receive non-air blocks are marked non-empty in
            // the light engine before writing, and the write waits for the engine to process them.
            for (Map.Entry<Long, boolean[]> entry : wakeSections.entrySet()) {
                int cx = ChunkPos.getX(entry.getKey());
                int cz = ChunkPos.getZ(entry.getKey());
                LevelChunk chunk = level.getChunk(cx, cz);
                LevelChunkSection[] column = chunk.getSections();
                for (int i = 0; i < sections; i++) {
                    // Only sections that are all air now need waking; sections already non-empty
                    // are left alone.
                    if (entry.getValue()[i] && column[i].hasOnlyAir()) {
                        light.updateSectionStatus(SectionPos.of(chunk.getPos(), level.getSectionYFromSectionIndex(i)), false);
                    }
                }
                // One wait per chunk that will receive non-air blocks, even when none of its
                // sections needed waking.
                wake.add(light.waitForPendingTasks(cx, cz));
            }
            // This is the number of 16-high section rows from yLo to yHi. yLo 60 and yHi 75 give 4
            // - 3 + 1 = 2. With no dense span, a single slab carries all sparse blocks.
            this.slabs = plan.ySpan == 0 ? 1 : Math.floorDiv(plan.yHi, 16) - Math.floorDiv(plan.yLo, 16) + 1;
            // The order is insertion order: dense chunks by x and then z, followed by chunks that
            // hold only sparse blocks.
            this.order = keys.stream().mapToLong(Long::longValue).toArray();
            for (long key : order) {
                // Every chunk in the order gets a future. It is completed after that chunk's last
                // slab, or by abort or settleLights.
                lights.put(key, new CompletableFuture<>());
            }
            this.waitDeadline = System.nanoTime() + LIGHT_WAIT_NANOS;
        }

        /** Longest single step observed so far. */
        long longestChunkNanos() {
            return longestChunk;
        }

        /** Start time of the most recent step. */
        long lastChunkStartNanos() {
            return lastChunkStart;
        }

        /** Most blocks written in a single step, dense and sparse together. */
        int longestStepBlocks() {
            return longestStepBlocks;
        }

        /**
         * This is true straight away when the plan touches no chunk.
         */
        boolean lightsDone() {
            for (CompletableFuture<Void> future : lights.values()) {
                if (!future.isDone()) {
                    return false;
                }
            }
            return true;
        }

        /** Complete every light future without waiting for the engine. */
        void settleLights() {
            for (CompletableFuture<Void> future : lights.values()) {
                future.complete(null);
            }
        }

        /** Per-chunk futures, completed once that chunk's light has been processed. */
        Map<Long, CompletableFuture<Void>> lights() {
            return lights;
        }

        /**
         * Write steps until {@code until} (a {@link System#nanoTime()} value), after first waiting
         * for the light engine to settle the woken sections.
         */
        Step advance(long until) {
            if (aborted) {
                return Step.DONE;
            }
            if (!awake) {
                if (!allDone(wake)) {
                    if (System.nanoTime() < waitDeadline) {
                        // Keep the light engine working while waiting.
                        light.tryScheduleUpdate();
                        return Step.WAITING;
                    }
                    if (!reportedLate) {
                        reportedLate = true;
                        SelvitecMaxMod.LOGGER.warn("The light engine did not settle within {} s; writing the Tesseract cell anyway",
                                LIGHT_WAIT_NANOS / 1_000_000_000L);
                    }
                }
                // This is reached once, either after the wake tasks finish or after the deadline
                // passes. The guard is checked only here, before the first block is written.
                awake = true;
                if (guard != null && !guard.unchanged(level)) {
                    abort();
                    return Step.STALE;
                }
            }
            // Time is checked only between steps, so a step that starts just before until can run
            // past it.
            while (cursor < order.length && System.nanoTime() < until) {
                long started = System.nanoTime();
                stepBlocks = 0;
                writeStep(order[cursor], slab);
                lastChunkStart = started;
                // This times one slab step, not a whole chunk.
                longestChunk = Math.max(longestChunk, System.nanoTime() - started);
                longestStepBlocks = Math.max(longestStepBlocks, stepBlocks);
                // Slabs of one chunk run back to back before the cursor moves on. writeStep relies
                // on this to reuse stepChunk and stepDirty.
                if (++slab >= slabs) {
                    slab = 0;
                    cursor++;
                }
            }
            if (cursor < order.length) {
                return Step.WRITING;
            }
            if (verify && mismatches > 0) {
                SelvitecMaxMod.LOGGER.warn("Tesseract verify: {} blocks did not read back as written", mismatches);
            }
            if (kept > 0) {
                SelvitecMaxMod.LOGGER.info("Tesseract kept {} blocks that were changed while the cell was being written", kept);
            }
            return Step.DONE;
        }

        /** Stop writing and complete every light future. */
        void abort() {
            aborted = true;
            // Moving the cursor to the end also makes any loop already running stop.
            cursor = order.length;
            for (CompletableFuture<Void> future : lights.values()) {
                future.complete(null);
            }
        }

        /**
         * Write one section-aligned slab of one chunk. After the last slab, the changed sections are
         * reported to the light engine and the chunk is passed to {@code touched}.
         */
        private void writeStep(long key, int slab) {
            int cx = ChunkPos.getX(key);
            int cz = ChunkPos.getZ(key);
            // The chunk is fetched and dirty flags are reset only at a chunk's first slab; later
            // slabs add to the same flags.
            if (slab == 0) {
                this.stepChunk = level.getChunk(cx, cz);
                this.stepDirty = new boolean[stepChunk.getSections().length];
            }
            LevelChunk chunk = stepChunk;
            LevelChunkSection[] column = chunk.getSections();
            boolean[] dirty = stepDirty;
            BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
            int[] r = plan.rect(cx, cz);
            int[] rows = plan.slabRows(slab);
            for (int rx = r[0]; rx <= r[1]; rx++) {
                for (int rz = r[2]; rz <= r[3]; rz++) {
                    for (int dy = rows[0]; dy <= rows[1]; dy++) {
                        BlockState state = plan.dense[(rx * plan.side + rz) * plan.ySpan + dy];
                        if (state == null) {
                            continue;
                        }
                        stepBlocks++;
                        mismatches += writeAt(chunk, column, scratch.set(plan.x0 + rx, plan.yLo + dy, plan.z0 + rz), state, dirty);
                    }
                }
            }
            for (Map.Entry<BlockPos, BlockState> entry : sparseByChunk.getOrDefault(key, List.of())) {
                // Clamping puts each sparse block in exactly one slab, so it is written once even
                // though the list is scanned at every slab.
                if (sparseSlab(entry.getKey().getY()) == slab) {
                    stepBlocks++;
                    mismatches += writeAt(chunk, column, entry.getKey(), entry.getValue(), dirty);
                }
            }
            // Light status and touched are reported only once the whole column has been written.
            if (slab != slabs - 1) {
                return;
            }
            for (int i = 0; i < column.length; i++) {
                if (dirty[i]) {
                    // A section the write left all air is reported empty again, and any other
                    // dirty section is reported non-empty.
                    light.updateSectionStatus(SectionPos.of(chunk.getPos(), level.getSectionYFromSectionIndex(i)),
                            column[i].hasOnlyAir());
                }
            }
            CompletableFuture<Void> done = lights.get(key);
            // The chunk's future completes whether the light task succeeds or fails.
            light.waitForPendingTasks(cx, cz).whenComplete((v, failure) -> done.complete(null));
            touched.accept(key);
        }

        /** The slab a sparse block falls in, clamped to this write's slabs. */
        private int sparseSlab(int y) {
            if (plan.ySpan == 0) {
                return 0;
            }
            // yLo 60 with 2 slabs and y = 100 gives 6 - 3 = 3, which clamps to slab 1. A y below
            // the first slab's section clamps to slab 0.
            return Math.max(0, Math.min(slabs - 1, Math.floorDiv(y, 16) - Math.floorDiv(plan.yLo, 16)));
        }

        /**
         * Write one block. When a guard is supplied and the block there no longer matches the
         * guard's snapshot, the world's block is kept and counted instead of being overwritten.
         */
        private int writeAt(LevelChunk chunk, LevelChunkSection[] column, BlockPos pos,
                            BlockState state, boolean[] dirty) {
            // Block states are shared instances, so the comparison is by reference. The guard
            // applies only to positions it contains.
            if (guard != null && guard.contains(pos)
                    && level.getBlockState(pos) != guard.get(pos.getX(), pos.getY(), pos.getZ())) {
                kept++;
                return 0;
            }
            return write(chunk, column, pos, state, dirty);
        }

        private int write(LevelChunk chunk, LevelChunkSection[] column, BlockPos pos,
                          BlockState state, boolean[] dirty) {
            int si = level.getSectionIndex(pos.getY());
            LevelChunkSection section = column[si];
            int lx = pos.getX() & 15;
            int ly = pos.getY() & 15;
            int lz = pos.getZ() & 15;
            // This writes into the section itself rather than through the level. The returned old
            // state is the only hint that a block entity must be dropped.
            BlockState old = section.setBlockState(lx, ly, lz, state, false);
            if (old.hasBlockEntity()) {
                // pos may be the caller's scratch position, so an immutable copy is handed to the
                // chunk.
                chunk.removeBlockEntity(pos.immutable());
            }
            dirty[si] = true;
            // The read-back is by reference and is counted only when verify is set.
            return verify && section.getBlockState(lx, ly, lz) != state ? 1 : 0;
        }

        private static boolean allDone(List<CompletableFuture<?>> futures) {
            for (CompletableFuture<?> future : futures) {
                if (!future.isDone()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The vertical rows written during the given section-aligned slab, as {@code {low, high}}
     * offsets into the dense span, clipped to it.
     */
    private int[] slabRows(int slab) {
        if (ySpan == 0) {
            return new int[]{0, -1};
        }
        // For yLo 60 and ySpan 16, slab 0 has base 48 and gives rows {0, 3}, which is y 60 to 63.
        // Slab 1 has base 64 and gives rows {4, 15}, which is y 64 to 75.
        int base = (Math.floorDiv(yLo, 16) + slab) * 16;
        return new int[]{Math.max(0, base - yLo), Math.min(ySpan - 1, base + 15 - yLo)};
    }

    /** The dense indices that fall within one chunk, clipped to this plan's box. */
    private int[] rect(int cx, int cz) {
        // For x0 10 and side 20, chunk 0 gives ax -10 and x rows {0, 5}. Chunk 1 gives ax 6 and x
        // rows {6, 19}.
        int ax = (cx << 4) - x0;
        int az = (cz << 4) - z0;
        return new int[]{Math.max(0, ax), Math.min(side - 1, ax + 15), Math.max(0, az), Math.min(side - 1, az + 15)};
    }
}
