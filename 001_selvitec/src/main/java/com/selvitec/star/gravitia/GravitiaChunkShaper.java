package com.selvitec.star.gravitia;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.registry.SelvitecBlocks;
import com.selvitec.star.gravitia.lib.ChunkShaper;
import com.selvitec.star.gravitia.lib.WorldShapes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Gravitia as a chunk shaper: every voxel of the level's {@link GravitiaSpaceBox} becomes one
 * {@code selvitec:gravitia_space} block.
 */
public final class GravitiaChunkShaper implements ChunkShaper {
    public static final GravitiaChunkShaper INSTANCE = new GravitiaChunkShaper();

    /** This shaper's registry id, referenced by a level declaration as its shaper. */
    public static final String SHAPER_ID = "selvitec:gravitia_space";

    private static final ResourceKey<Biome> BIOME = ChunkShaper.biomeKey("gravitia_space");
    /**
     * Concurrent because chunks may be shaped on several threads; the map holds one box per
     * dimension.
     */
    private static final Map<ResourceKey<Level>, GravitiaSpaceBox> BOXES = new ConcurrentHashMap<>();
    /**
     * A total across every level; it is only ever increased.
     */
    private static final AtomicLong SHAPED = new AtomicLong();

    private GravitiaChunkShaper() {}

    /** The level's box, or {@code null} when it does not run the Gravitia shaper. */
    public static GravitiaSpaceBox boxOf(ServerLevel level) {
        WorldShapes.Entry entry = WorldShapes.get(level.dimension());
        // Both the custom flag and the shaper id must match. A level running another shaper yields
        // null.
        return (entry != null && entry.custom() && SHAPER_ID.equals(entry.shaper()))
                ? boxFor(level, entry.lo(), entry.hi()) : null;
    }

    /**
     * The box for an explicit {@code [lo, hi]} vertical range. Cached per dimension; a seed or range
     * change replaces the cached box.
     */
    public static GravitiaSpaceBox boxFor(ServerLevel level, int lo, int hi) {
        // The seed depends on the effective key, so GravitiaStage gets the same layout as the
        // Overworld for a given world seed.
        int seed = GravitiaSpaceBox.seedFor(level.getSeed(), effectiveKey(level).identifier().toString());
        GravitiaSpaceBox b = BOXES.get(level.dimension());
        // A change in seed or range rebuilds the box and replaces the cached one for this
        // dimension.
        if (b == null || b.seed != seed || b.minY != lo || b.maxY != hi) {
            b = new GravitiaSpaceBox(seed, lo, hi);
            BOXES.put(level.dimension(), b);
        }
        return b;
    }

    /** The key the box seed is derived from: {@link GravitiaStage#KEY} shares the Overworld's. */
    public static ResourceKey<Level> effectiveKey(ServerLevel level) {
        // ResourceKeys are interned, so == compares them correctly.
        return level.dimension() == GravitiaStage.KEY ? Level.OVERWORLD : level.dimension();
    }

    /** Blocks this shaper has placed, across every shaped chunk. */
    public static long shapedBlocks() {
        return SHAPED.get();
    }

    @Override
    public void shape(ServerLevel level, ProtoChunk chunk, int lo, int hi) {
        GravitiaSpaceBox box = boxFor(level, lo, hi);
        BlockState solid = SelvitecBlocks.GRAVITIA_SPACE_BLOCK.defaultBlockState();
        LevelChunkSection[] sections = chunk.getSections();
        // One-element arrays let the lambda update a counter and flags it captures.
        long[] minted = {0};
        boolean[] dirty = new boolean[sections.length];
        int cx = chunk.getPos().getMinBlockX();
        int cz = chunk.getPos().getMinBlockZ();
        // The voxel kind is ignored, so every voxel becomes the same block.
        GravitiaSpaceBox.VoxelSink place = (x, y, z, kindIgnored) -> {
            // The sink must only receive x and z inside this chunk's columns and y inside its
            // height. Otherwise the section index or local position is wrong. Masking with & 15
            // also holds for negatives: -1 & 15 = 15.
            int si = chunk.getSectionIndex(y);
            // The direct palette write leaves the section's block counts stale; they are
            // recalculated below.
            sections[si].getStates().getAndSetUnchecked(x & 15, y & 15, z & 15, solid);
            dirty[si] = true;
            minted[0]++;
        };
        forEachColumnVoxel(box, cx, cz, place);
        // Recalculate block counts once per touched section instead of once per block
        for (int sec = 0; sec < sections.length; sec++) {
            if (dirty[sec]) sections[sec].recalcBlockCounts();
        }
        // Added once per chunk rather than once per voxel.
        SHAPED.addAndGet(minted[0]);
    }

    /**
     * Rasterise every voxel inside the 16×16 column range starting at {@code (cx, cz)}: the layers of each
     * 40-block cell the range intersects, then the fragments of each 14-wide, 12-high fragment cell.
     */
    public static void forEachColumnVoxel(GravitiaSpaceBox box, int cx, int cz,
                                          GravitiaSpaceBox.VoxelSink sink) {
        // cx1 and cz1 are exclusive ends.
        int cx1 = cx + 16, cz1 = cz + 16;
        final int cell = GravitiaSpaceBox.CELL;
        // floorDiv rounds toward negative infinity, so x:-1 falls in cell -1. Sixteen columns
        // touch one or two 40-wide cells; e.g. cx 32 gives cells 0 and 1.
        int ccx0 = Math.floorDiv(cx, cell), ccx1 = Math.floorDiv(cx1 - 1, cell);
        int ccz0 = Math.floorDiv(cz, cell), ccz1 = Math.floorDiv(cz1 - 1, cell);
        for (int ccx = ccx0; ccx <= ccx1; ccx++) {
            for (int ccz = ccz0; ccz <= ccz1; ccz++) {
                for (int layer = box.lowestLayer(ccx, ccz); layer <= box.highestLayer(ccx, ccz); layer++) {
                    GravitiaSpaceBox.forEachVoxel(box.cellBox(ccx, layer, ccz), cx, cz, cx1, cz1, sink);
                }
            }
        }
        // Example: minY -64 and maxY 319 give fragment rows -6 to 26, covering y:-72 to y:323.
        int fy0 = Math.floorDiv(box.minY, GravitiaSpaceBox.FRAGMENT_Y);
        int fy1 = Math.floorDiv(box.maxY, GravitiaSpaceBox.FRAGMENT_Y);
        // Sixteen columns always touch two or three 14-wide fragment cells.
        int fx0 = Math.floorDiv(cx, GravitiaSpaceBox.FRAGMENT_X), fx1 = Math.floorDiv(cx1 - 1, GravitiaSpaceBox.FRAGMENT_X);
        int fz0 = Math.floorDiv(cz, GravitiaSpaceBox.FRAGMENT_Z), fz1 = Math.floorDiv(cz1 - 1, GravitiaSpaceBox.FRAGMENT_Z);
        for (int fx = fx0; fx <= fx1; fx++) {
            for (int fz = fz0; fz <= fz1; fz++) {
                for (int fy = fy0; fy <= fy1; fy++) {
                    GravitiaSpaceBox.forEachVoxel(box.fragmentAt(fx, fy, fz), cx, cz, cx1, cz1, sink);
                }
            }
        }
    }

    @Override
    public ResourceKey<Biome> biome(ServerLevel level) {
        return BIOME;
    }

    /**
     * The highest position at {@code (x, z)}, from the ground level down, with a solid block below and
     * three free blocks from it up, or {@code null} when there is none.
     */
    @Override
    public BlockPos standable(ServerLevel level, int x, int z) {
        GravitiaSpaceBox box = boxOf(level);
        if (box == null) {
            return null;
        }
        // The search starts no higher than maxY. The bound y > minY keeps y - 1 at or above minY.
        int seed = Math.min(box.groundY(x, z), box.maxY);
        for (int y = seed; y > box.minY; y--) {
            if (box.isSolid(x, y - 1, z) && !box.isSolid(x, y, z) && !box.isSolid(x, y + 1, z) && !box.isSolid(x, y + 2, z)) {
                return new BlockPos(x, y, z);
            }
        }
        return null;
    }

    @Override
    public Vec3 landing(ServerLevel level, BlockPos near) {
        return nearestTop(level, Vec3.atBottomCenterOf(near));
    }

    /** The box top nearest to {@code point}, or {@code point} unchanged when there is none. */
    public static Vec3 nearestTop(ServerLevel level, Vec3 point) {
        GravitiaSpaceBox box = boxOf(level);
        if (box == null) return point;
        // Flooring before the cast maps x:-0.5 to column -1, not 0. The search starts at the
        // ground height of that column.
        int[] hit = box.nearestTop(point.x, box.groundY((int) Math.floor(point.x), (int) Math.floor(point.z)), point.z);
        if (hit == null) {
            SelvitecMaxMod.LOGGER.warn("No Gravitia space box top near {} in {}", point, level.dimension().identifier());
            return point;
        }
        // hit holds x, y, z; the result is centred on the block horizontally.
        return new Vec3(hit[0] + 0.5, hit[1], hit[2] + 0.5);
    }

}
