package com.selvitec.star;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.registry.ConnectedBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Cuts terrain away in expanding rings: everything lying above a per-column floor is taken out,
 * whole sections at once where that is allowed. Shared by the Shooting Star and the Seven Stars.
 */
public final class Carving {

    /** Default number of chunks cut per tick. */
    public static final int CHUNKS_PER_TICK = 12;

    /** Floor value of a column that is not cut at all. */
    public static final int UNTOUCHED = Integer.MIN_VALUE;

    /** What cut blocks are replaced with. */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private final ServerLevel level;
    /** A label for the log. */
    private String name;
    private final Floor shape;
    private final BlockPos spared;
    /** Optional replacement for the top block of each cut column. */
    private Surface surface;

    /** Chunks to cut, nearest first. */
    private final List<ChunkPos> chunks = new ArrayList<>();
    /** How far into the spell each chunk lies, parallel to {@link #chunks}. */
    private final List<Double> reach = new ArrayList<>();
    /** Index of the next chunk in {@link #chunks} to be reached. */
    private int next;
    /** Chunks cut per tick at most. */
    private int perTick = CHUNKS_PER_TICK;
    /** Chunks the reach front has passed while they were not loaded. */
    private final List<Integer> waiting = new ArrayList<>();
    /** Set until {@link #finish()}. */
    private boolean lazy;

    /** rim blocks removed and whole sections swapped out, for the log */
    private long removed;
    private int swapped;

    private long started = -1;
    private boolean reported;

    /** Nanoseconds a carve may hold the server thread per tick. */
    private static volatile long budgetNanos = 10_000_000L;

    /** Max chunks cut per tick regardless of the time budget. */
    private static volatile int chunksCap = 64;

    /**
     * Set the budget and chunk cap from config. Clamped so a typo cannot stall the game or turn
     * into a no-op.
     */
    public static void tuning(long budgetMs, int cap) {
        // Clamped before scaling to nanoseconds, so the result stays between 2 and 50 ms and
        // cannot overflow. For example, 0 becomes 2 ms and 100 becomes 50 ms.
        budgetNanos = Math.max(2, Math.min(50, budgetMs)) * 1_000_000L;
        // 0 or a negative cap becomes 1, and anything above 64 becomes 64.
        chunksCap = Math.max(1, Math.min(64, cap));
    }

    public static long budgetMs() {
        return budgetNanos / 1_000_000L;
    }

    public static int chunksCap() {
        return chunksCap;
    }

    /** Carves still draining after {@link #finish()}, ticked by {@link #tickPending()}. */
    private static final List<Carving> DRAINING = new ArrayList<>();

    /** Paints waiting for their chunks' pending light tasks. */
    private static final List<PendingPaint> PAINTS = new ArrayList<>();

    /** Set while the server stops: queued carves and paints are dropped and no new paint is queued. */
    private static boolean stopping;

    private boolean draining;
    private int dropped;

    /** A paint that could not be applied yet, and the light tasks it waits on. */
    private record PendingPaint(ServerLevel level, Map<BlockPos, BlockState> blocks,
                                Map<ChunkPos, List<Map.Entry<BlockPos, BlockState>>> byChunk,
                                List<CompletableFuture<?>> pending) {}

    public interface Floor {
        /** How far up the cut reaches at this column, or {@link Carving#UNTOUCHED}. */
        int floor(int x, int z);
    }

    public interface Surface {
        /** The state a column's top block becomes; return {@code current} or null to leave it. */
        BlockState at(int x, int y, int z, BlockState current);
    }

    /**
     * Clearing both queues drops carves and paints that are already queued. Carvings held
     * elsewhere stay as they are.
     */
    public static void stopping(boolean value) {
        stopping = value;
        if (value) {
            DRAINING.clear();
            PAINTS.clear();
        }
    }

    /** Drains finished carves and applies paints whose light tasks are done. */
    public static void tickPending() {
        var carves = DRAINING.iterator();
        while (carves.hasNext()) {
            var carving = carves.next();
            carving.tick();
            if (carving.done()) carves.remove();
        }
        var walls = PAINTS.iterator();
        while (walls.hasNext()) {
            var wall = walls.next();
            // keep the light engine working through the queued tasks
            wall.level().getChunkSource().getLightEngine().tryScheduleUpdate();
            // An unfinished paint stays queued and is retried on the next tick.
            if (!allDone(wall.pending())) continue;
            walls.remove();
            paintNow(wall.level(), wall.blocks(), wall.byChunk());
        }
    }

    /** True when nothing is waiting on a carve or a paint. */
    public static boolean idle() {
        return DRAINING.isEmpty() && PAINTS.isEmpty();
    }

    private static boolean allDone(List<CompletableFuture<?>> pending) {
        for (var future : pending) if (!future.isDone()) return false;
        return true;
    }

    private Carving(ServerLevel level, String name, Floor shape, BlockPos spared) {
        this.level = level;
        this.name = name;
        this.shape = shape;
        this.spared = spared;
    }

    public Carving(ServerLevel level, Vec3 centre, double radius, BlockPos spared) {
        this(level, "The Shooting Star", throughout(level, centre, radius), spared);
        int c0x = SectionPos.blockToSectionCoord(centre.x - radius);
        int c1x = SectionPos.blockToSectionCoord(centre.x + radius);
        int c0z = SectionPos.blockToSectionCoord(centre.z - radius);
        int c1z = SectionPos.blockToSectionCoord(centre.z + radius);
        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                // Clamping the centre into the chunk's 16-block span gives that chunk's nearest
                // point to the centre. For example, for the chunk at x=2 (blocks 32 to 48) with
                // centre.x=10, the nearest point is 32, so nx=22.
                double nx = Math.max(x * 16.0, Math.min(centre.x, x * 16.0 + 16)) - centre.x;
                double nz = Math.max(z * 16.0, Math.min(centre.z, z * 16.0 + 16)) - centre.z;
                // A chunk is kept when its nearest point is inside the circle. Its reach, however,
                // is the distance to the chunk's middle (+8).
                if (nx * nx + nz * nz <= radius * radius) {
                    add(new ChunkPos(x, z), Math.sqrt(sqr(x * 16.0 + 8 - centre.x)
                                                      + sqr(z * 16.0 + 8 - centre.z)));
                }
            }
        }
        sort();
    }

    /** Everything above the bottom of the world inside the circle, and nothing outside it. */
    private static Floor throughout(ServerLevel level, Vec3 centre, double radius) {
        // One below the lowest block, so every block from getMinY() up lies above the floor and
        // the whole column is cut.
        int bottom = level.getMinY() - 1;
        // Columns are tested at their centres (+0.5).
        return (x, z) -> sqr(x + 0.5 - centre.x) + sqr(z + 0.5 - centre.z) <= radius * radius
                ? bottom : UNTOUCHED;
    }

    /**
     * A Carving whose floor is supplied rather than derived. {@code radius} is how far from
     * centre it may reach at all.
     */
    public static Carving flatten(ServerLevel level, Vec3 centre, double radius, Floor floor,
                                  Surface surface, BlockPos spared) {
        var carving = new Carving(level, "Seven Stars", floor, spared);
        carving.surface = surface;
        int c0x = SectionPos.blockToSectionCoord(centre.x - radius);
        int c1x = SectionPos.blockToSectionCoord(centre.x + radius);
        int c0z = SectionPos.blockToSectionCoord(centre.z - radius);
        int c1z = SectionPos.blockToSectionCoord(centre.z + radius);
        for (int x = c0x; x <= c1x; x++) {
            for (int z = c0z; z <= c1z; z++) {
                double nx = Math.max(x * 16.0, Math.min(centre.x, x * 16.0 + 16)) - centre.x;
                double nz = Math.max(z * 16.0, Math.min(centre.z, z * 16.0 + 16)) - centre.z;
                double near = Math.sqrt(nx * nx + nz * nz);
                // Here reach is the nearest-point distance itself, so a chunk is cut as soon as
                // the front touches it.
                if (near <= radius) carving.add(new ChunkPos(x, z), near);
            }
        }
        carving.sort();
        return carving;
    }

    /**
     * Sets the given states directly in their sections. If the light engine still has work for
     * the affected chunks, the paint is queued until that work is done.
     */
    public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
        var byChunk = new HashMap<ChunkPos, List<Map.Entry<BlockPos, BlockState>>>();
        for (var e : blocks.entrySet()) {
            var at = e.getKey();
            // Positions outside the world height are skipped before grouping, so getSectionIndex
            // always gets a valid height later.
            if (at.getY() < level.getMinY() || at.getY() > level.getMaxY()) continue;
            byChunk.computeIfAbsent(ChunkPos.containing(at), k -> new ArrayList<>()).add(e);
        }
        // When stopping, nothing is painted or queued.
        if (stopping) return;
        var light = level.getChunkSource().getLightEngine();
        var pending = wake(level, light, byChunk);
        // Applied at once only when every chunk's pending light work is already complete.
        if (allDone(pending)) paintNow(level, blocks, byChunk);
        else PAINTS.add(new PendingPaint(level, blocks, byChunk, pending));
    }

    /** Swaps the states in, then re-lights each chunk and re-checks changed light sources. */
    private static void paintNow(ServerLevel level, Map<BlockPos, BlockState> blocks,
                                 Map<ChunkPos, List<Map.Entry<BlockPos, BlockState>>> byChunk) {
        var light = level.getChunkSource().getLightEngine();
        var glow = new ArrayList<BlockPos>();
        for (var group : byChunk.entrySet()) {
            var pos = group.getKey();
            var chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
            if (chunk == null) continue;
            var sections = chunk.getSections();
            var touched = new boolean[sections.length];
            for (var e : group.getValue()) {
                var at = e.getKey();
                int i = chunk.getSectionIndex(at.getY());
                // drop any block entity left at the painted position
                if (chunk.getBlockEntity(at) != null) chunk.removeBlockEntity(at);
                // connect fences and walls to the painted neighbours, else to the world
                var state = ConnectedBlock.connect(e.getValue(), at,
                        n -> blocks.containsKey(n) ? blocks.get(n) : level.getBlockState(n));
                // The & 15 gives local coordinates, and this also holds for negative positions:
                // x=-1 gives 15.
                var old = sections[i].setBlockState(at.getX() & 15, at.getY() & 15,
                                                    at.getZ() & 15, state, false);
                // Positions whose emission changed are rechecked after the relight.
                if (old.getLightEmission() != state.getLightEmission()) glow.add(at);
                touched[i] = true;
            }
            for (int i = 0; i < sections.length; i++) {
                // The status is set only after all writes, so hasOnlyAir() reflects the final
                // contents of the section.
                if (touched[i]) light.updateSectionStatus(SectionPos.of(pos,
                        level.getSectionYFromSectionIndex(i)), sections[i].hasOnlyAir());
            }
            relight(level, chunk);
        }
        recheck(light, glow);
    }

    /** Re-checks block light at positions whose light emission changed. */
    private static void recheck(ThreadedLevelLightEngine light, List<BlockPos> glow) {
        for (var at : glow) light.checkBlock(at);
    }

    /**
     * Wakes the empty sections that will receive solid blocks, and collects each chunk's
     * pending-light-tasks future.
     */
    private static List<CompletableFuture<?>> wake(ServerLevel level, ThreadedLevelLightEngine light,
                                                   Map<ChunkPos, List<Map.Entry<BlockPos, BlockState>>> byChunk) {
        var pending = new ArrayList<CompletableFuture<?>>();
        for (var group : byChunk.entrySet()) {
            var pos = group.getKey();
            var chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
            if (chunk == null) continue;
            var sections = chunk.getSections();
            var woken = new boolean[sections.length];
            for (var e : group.getValue()) {
                // solid blocks only: air placed into an empty section changes nothing
                int i = chunk.getSectionIndex(e.getKey().getY());
                // Each empty section is woken once, before the light tasks are awaited, so the
                // light engine knows the section before blocks arrive.
                if (!woken[i] && !e.getValue().isAir() && sections[i].hasOnlyAir()) {
                    woken[i] = true;
                    light.updateSectionStatus(SectionPos.of(pos,
                            level.getSectionYFromSectionIndex(i)), false);
                }
            }
            // One future is collected per loaded chunk, even when no section was woken.
            pending.add(light.waitForPendingTasks(pos.x(), pos.z()));
        }
        return pending;
    }

    public Carving named(String label) {
        this.name = label;
        return this;
    }

    /** Sets how many chunks are cut per tick at most. */
    public Carving perTick(int chunks) {
        this.perTick = Math.max(1, chunks);
        return this;
    }

    /** Marks this Carving lazy until {@link #finish()}. */
    public Carving lazy() {
        this.lazy = true;
        return this;
    }

    /** Every chunk this Carving may cut, nearest first. */
    public List<ChunkPos> chunks() {
        return Collections.unmodifiableList(chunks);
    }

    /** Rim blocks removed so far, for the progress log. */
    public long removedBlocks() {
        return removed;
    }

    public int swappedSections() {
        return swapped;
    }

    /** Queues the rest to drain; chunks not loaded by then are dropped. */
    public void finish() {
        this.lazy = false;
        // A stopping server or a finished Carving is never queued.
        if (stopping || done()) return;
        this.draining = true;
        // The contains() check keeps a Carving from being ticked twice per tick by the drain.
        if (!DRAINING.contains(this)) DRAINING.add(this);
    }

    private void add(ChunkPos pos, double at) {
        chunks.add(pos);
        reach.add(at);
    }

    private void sort() {
        // Indices are sorted by reach and both lists rebuilt from them, so chunks and reach stay
        // parallel. The sort is stable, so equal reaches keep their x-then-z order.
        var order = new Integer[chunks.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, Comparator.comparingDouble(reach::get));
        var c = new ArrayList<>(chunks);
        var r = new ArrayList<>(reach);
        chunks.clear();
        reach.clear();
        for (int i : order) {
            chunks.add(c.get(i));
            reach.add(r.get(i));
        }
    }

    /** Chunks reached, chunks waiting on someone loading them, and chunks dropped. */
    public String progress() {
        return next + " of " + chunks.size() + " chunks reached, "
                + waiting.size() + " waiting, " + dropped + " dropped";
    }

    /** Stops draining this Carving. */
    public void drop() {
        DRAINING.remove(this);
    }

    public boolean done() {
        return next >= chunks.size() && waiting.isEmpty();
    }

    /** Treats every chunk as reached. */
    public void tick() {
        // No reach exceeds Double.MAX_VALUE, so every remaining chunk counts as reached.
        tick(Double.MAX_VALUE);
    }

    /**
     * Advance. {@code front} is how far out the consuming spell has gone, in blocks from its
     * centre. Chunks beyond it stay untouched until it arrives. A chunk that is not loaded when
     * reached is waited on, unless this Carving is draining.
     */
    public void tick(double front) {
        if (started < 0) started = System.nanoTime();
        // A per-tick chunk count below the config cap lowers the limit, but it can never raise it.
        int budget = Math.min(perTick, chunksCap);
        // The deadline is checked before each chunk, so the chunk being cut when it passes still
        // finishes.
        long until = System.nanoTime() + budgetNanos;
        // chunks that were not loaded when reached come first
        var it = waiting.iterator();
        while (it.hasNext() && budget > 0 && System.nanoTime() < until) {
            var chunk = chunk(chunks.get(it.next()));
            if (chunk != null) {
                cut(chunk);
                it.remove();
                budget--;
            } else if (draining) {
                it.remove(); // a drain does not wait for chunks to load
                dropped++;
            }
        }
        while (budget > 0 && System.nanoTime() < until && next < chunks.size()
               && reach.get(next) <= front) {
            var chunk = chunk(chunks.get(next));
            if (chunk == null) {
                if (draining) dropped++;
                else waiting.add(next);
            } else {
                cut(chunk);
                budget--;
            }
            // next advances whether the chunk was cut, deferred or dropped.
            next++;
        }
        // The summary is logged only once, even if tick is called again after done.
        if (done() && !reported) {
            reported = true;
            SelvitecMaxMod.LOGGER.info("{} cut {} whole sections and {} rim blocks out of "
                            + "{} chunks in {} ms", name, swapped, removed, chunks.size(),
                    (System.nanoTime() - started) / 1_000_000);
        }
    }

    private LevelChunk chunk(ChunkPos pos) {
        return level.getChunkSource().getChunkNow(pos.x(), pos.z());
    }

    private int floorAt(int x, int z) {
        // A 5 by 5 block of columns centred on spared is never cut.
        return spared != null && Math.abs(x - spared.getX()) <= 2
                && Math.abs(z - spared.getZ()) <= 2 ? UNTOUCHED : shape.floor(x, z);
    }

    private void cut(LevelChunk chunk) {
        var pos = chunk.getPos();
        // Floors are indexed lx * 16 + lz for the chunk's 256 columns.
        var floor = new int[256];
        int count = 0;
        int highest = UNTOUCHED;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int f = floorAt(pos.getMinBlockX() + lx, pos.getMinBlockZ() + lz);
                floor[lx * 16 + lz] = f;
                if (f != UNTOUCHED) {
                    count++;
                    highest = Math.max(highest, f);
                }
            }
        }
        // With no cut column, the chunk is left alone and light is not touched.
        if (count == 0) return;
        var light = level.getChunkSource().getLightEngine();
        var glow = new ArrayList<BlockPos>();
        var factory = PalettedContainerFactory.create(level.registryAccess());
        var sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            var section = sections[i];
            if (section.hasOnlyAir()) continue;
            int base = SectionPos.sectionToBlockCoord(level.getSectionYFromSectionIndex(i));
            // A section is swapped only when every column is cut and its lowest layer is above the
            // highest floor. For example, highest floor 63 and base 64 gives blocks 64 to 79, all
            // above.
            if (count == 256 && base > highest) {
                // the whole section lies above every column's floor: swap in an empty one
                swapped++;
                // maybeHas is a quick palette test. Only a section that may hold emitters is
                // scanned block by block, so their light can be rechecked once they are gone.
                if (section.maybeHas(s -> s.getLightEmission() > 0)) {
                    for (int lx = 0; lx < 16; lx++) {
                        for (int ly = 0; ly < 16; ly++) {
                            for (int lz = 0; lz < 16; lz++) {
                                if (section.getBlockState(lx, ly, lz).getLightEmission() > 0)
                                    glow.add(new BlockPos(pos.getMinBlockX() + lx, base + ly,
                                                          pos.getMinBlockZ() + lz));
                            }
                        }
                    }
                }
                // The fresh section is empty but keeps the old biomes.
                sections[i] = new LevelChunkSection(factory.createForBlockStates(),
                                                    section.getBiomes());
            } else {
                // clear each cut column above its floor, block by block
                var changed = false;
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        int f = floor[lx * 16 + lz];
                        // A floor at or above base + 15 leaves nothing to cut in this section.
                        if (f == UNTOUCHED || f >= base + 15) continue;
                        // Cutting starts one above the floor. For example, base 64 and f 70 start
                        // at ly 7 (y 71), and a floor below the section starts at 0.
                        for (int ly = Math.max(0, f - base + 1); ly < 16; ly++) {
                            var gone = section.setBlockState(lx, ly, lz, AIR, false);
                            if (!gone.isAir()) {
                                removed++;
                                changed = true;
                                if (gone.getLightEmission() > 0) {
                                    glow.add(new BlockPos(pos.getMinBlockX() + lx, base + ly,
                                                          pos.getMinBlockZ() + lz));
                                }
                            }
                        }
                    }
                }
                // An untouched section is not reported to the light engine.
                if (!changed) continue;
            }
            // only changed sections
            light.updateSectionStatus(SectionPos.of(pos, level.getSectionYFromSectionIndex(i)),
                                      sections[i].hasOnlyAir());
        }
        // let the surface replace the top block of each cut column
        if (surface != null) {
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    int f = floor[lx * 16 + lz];
                    // A floor outside the world height has no block to replace. A full-depth cut
                    // (floor getMinY() - 1) therefore never reaches the surface.
                    if (f == UNTOUCHED || f < level.getMinY() || f > level.getMaxY()) continue;
                    var section = sections[chunk.getSectionIndex(f)];
                    // An all-air section has no top block to replace.
                    if (section.hasOnlyAir()) continue;
                    var was = section.getBlockState(lx, f & 15, lz);
                    var now = was.isAir() ? null : surface.at(pos.getMinBlockX() + lx, f,
                            pos.getMinBlockZ() + lz, was);
                    // Returning null or current itself leaves the block alone. The comparison is
                    // by identity.
                    if (now == null || now == was) continue;
                    section.setBlockState(lx, f & 15, lz, now, false);
                    if (was.getLightEmission() != now.getLightEmission()) {
                        glow.add(new BlockPos(pos.getMinBlockX() + lx, f, pos.getMinBlockZ() + lz));
                    }
                    if (was.hasBlockEntity()) chunk.removeBlockEntity(
                            new BlockPos(pos.getMinBlockX() + lx, f, pos.getMinBlockZ() + lz));
                }
            }
        }
        // remove block entities left above the floor of a cut column
        for (var at : new ArrayList<>(chunk.getBlockEntitiesPos())) {
            int f = floorAt(at.getX(), at.getZ());
            // Only block entities strictly above their column's floor are removed.
            if (f != UNTOUCHED && at.getY() > f) chunk.removeBlockEntity(at);
        }
        relight(level, chunk);
        recheck(light, glow);
    }

    /** Re-lights a chunk whose blocks were changed directly and sends it to the players watching it. */
    static void relight(ServerLevel level, LevelChunk chunk) {
        var pos = chunk.getPos();
        var light = level.getChunkSource().getLightEngine();
        // heightmaps first, so the light sources are initialized from the new terrain
        Heightmap.primeHeightmaps(chunk, EnumSet.allOf(Heightmap.Types.class));
        // The column tops are settled before the light sources are read from the heightmaps.
        settleEmptiedColumns(level, chunk);
        chunk.initializeLightSources();
        light.propagateLightSources(pos);
        chunk.markUnsaved();
        // Null masks are passed for both light masks, and the packet is built once for all
        // watchers.
        var packet = new ClientboundLevelChunkWithLightPacket(chunk, light, null, null);
        for (var player : level.getChunkSource().chunkMap.getPlayers(pos, false)) {
            player.connection.send(packet);
        }
    }

    /** Updates every heightmap column from the block actually standing at its top. */
    private static void settleEmptiedColumns(ServerLevel level, LevelChunk chunk) {
        int bottom = level.getMinY();
        var at = new BlockPos.MutableBlockPos();
        for (var entry : chunk.getHeightmaps()) {
            var heightmap = entry.getValue();
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    // The top block is one below the first free height. A column already at the
                    // bottom is skipped.
                    int top = heightmap.getFirstAvailable(lx, lz) - 1;
                    if (top < bottom) continue;
                    heightmap.update(lx, top, lz, chunk.getBlockState(at.set(lx, top, lz)));
                }
            }
        }
    }

    private static double sqr(double x) {
        return x * x;
    }
}
