package com.selvitec.creature.structure.monastery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Assembles the monastery from its pools, jigsaw by jigsaw: each open jigsaw of a placed piece is
 * answered by a piece from the pool it names, turned and moved so the two jigsaws meet face to
 * face. Path pieces must not overlap anything placed; interior pieces must fit inside the piece
 * they grow from. Open jigsaws are answered in pool order (higher first), out to a depth and a
 * distance from the start, and path pieces stay in the monastery's biomes. Fallback markers end a
 * branch.
 */
public final class MonasteryJigsawManager {
    private MonasteryJigsawManager() {}

    /** Finds a pool by key; empty when it is not registered. */
    @FunctionalInterface
    public interface PoolLookup {
        Optional<StructureTemplatePool> get(ResourceKey<StructureTemplatePool> key);
    }

    /** What the assembly reads from the world being generated. */
    public record Surroundings(StructureTemplateManager templates, ChunkGenerator generator, LevelHeightAccessor heights,
                               RandomState randomState, BiomeResolver biomeResolver, Predicate<Holder<Biome>> biomes,
                               PoolLookup pools) {
    }

    /**
     * How the monastery is laid out.
     *
     * @param keepJigsaws            whether the jigsaw blocks stay in the placed pieces
     * @param projectToHeightmap     whether the start piece is set on the ground
     * @param pathJigsaw             jigsaw name of the outer path
     * @param interiorJigsaw         jigsaw name of the rooms inside the pieces
     * @param poolOrder              answering order of the pools; higher goes first, missing is 0
     */
    public record Layout(BlockPos start, boolean keepJigsaws, boolean projectToHeightmap, int maxDistFromStart,
                         Identifier pathJigsaw, Identifier interiorJigsaw,
                         Map<ResourceKey<StructureTemplatePool>, Integer> poolOrder, int maxDepth) {
    }

    /** An open jigsaw waiting for an answer. */
    private record Open(PoolElementStructurePiece piece, StructureTemplate.JigsawBlockInfo jigsaw, int depth, int order, long seq) {
    }

    public static Optional<Structure.GenerationStub> addPieces(Surroundings surroundings, long seed, ChunkPos chunkPos,
                                                               Holder<StructureTemplatePool> startPool, Layout layout) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(seed, chunkPos.x(), chunkPos.z());
        StructureTemplateManager templates = surroundings.templates();
        StructurePoolElement startElement = startPool.value().getRandomTemplate(random);
        if (startElement instanceof MonasteryFallbackElement) return Optional.empty();

        Rotation rotation = Rotation.getRandom(random);
        BlockPos start = layout.start();
        BoundingBox startBox = startElement.getBoundingBox(templates, start, rotation);
        if (layout.projectToHeightmap()) {
            int x = (startBox.minX() + startBox.maxX()) / 2, z = (startBox.minZ() + startBox.maxZ()) / 2;
            int y = surroundings.generator().getFirstFreeHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    surroundings.heights(), surroundings.randomState());
            start = start.atY(y);
            startBox = startElement.getBoundingBox(templates, start, rotation);
        }
        PoolElementStructurePiece startPiece = piece(templates, startElement, start, rotation, startBox);
        BlockPos centre = startBox.getCenter();

        List<PoolElementStructurePiece> pieces = new ArrayList<>();
        pieces.add(startPiece);
        PriorityQueue<Open> open = new PriorityQueue<>(Comparator.comparingInt(Open::order).reversed()
                .thenComparingLong(Open::seq));
        long[] seq = {0};
        queue(open, seq, startPiece, 0, templates, random, layout);

        while (!open.isEmpty()) {
            Open next = open.poll();
            PoolElementStructurePiece placed = answer(next, pieces, surroundings, layout, centre, random);
            if (placed != null && next.depth() + 1 < layout.maxDepth()) {
                queue(open, seq, placed, next.depth() + 1, templates, random, layout);
            }
        }
        return Optional.of(new Structure.GenerationStub(startPiece.getPosition(), builder -> pieces.forEach(builder::addPiece)));
    }

    private static PoolElementStructurePiece piece(StructureTemplateManager templates, StructurePoolElement element,
                                                   BlockPos pos, Rotation rotation, BoundingBox box) {
        return new PoolElementStructurePiece(templates, element, pos, element.getGroundLevelDelta(), rotation, box,
                LiquidSettings.IGNORE_WATERLOGGING);
    }

    private static void queue(PriorityQueue<Open> open, long[] seq, PoolElementStructurePiece piece, int depth,
                              StructureTemplateManager templates, RandomSource random, Layout layout) {
        for (StructureTemplate.JigsawBlockInfo jigsaw : piece.getElement().getShuffledJigsawBlocks(
                templates, piece.getPosition(), piece.getRotation(), random)) {
            int order = layout.poolOrder().getOrDefault(jigsaw.pool(), 0);
            open.add(new Open(piece, jigsaw, depth, order, seq[0]++));
        }
    }

    /** Places the first piece from the jigsaw's pool that fits, or nothing. */
    private static PoolElementStructurePiece answer(Open open, List<PoolElementStructurePiece> pieces,
                                                    Surroundings surroundings, Layout layout, BlockPos centre,
                                                    RandomSource random) {
        StructureTemplate.JigsawBlockInfo source = open.jigsaw();
        Optional<StructureTemplatePool> pool = surroundings.pools().get(source.pool());
        if (pool.isEmpty()) return null;
        StructureTemplateManager templates = surroundings.templates();
        boolean interior = layout.interiorJigsaw().equals(source.name());
        BoundingBox parentBox = open.piece().getBoundingBox();
        Direction facing = JigsawBlock.getFrontFacing(source.info().state());
        BlockPos target = source.info().pos().relative(facing);

        for (StructurePoolElement element : pool.get().getShuffledTemplates(random)) {
            // A fallback marker closes the branch: nothing is placed here.
            if (element instanceof MonasteryFallbackElement) return null;
            for (Rotation rotation : Rotation.getShuffled(random)) {
                for (StructureTemplate.JigsawBlockInfo candidate : element.getShuffledJigsawBlocks(templates, BlockPos.ZERO, rotation, random)) {
                    if (!JigsawBlock.canAttach(source, candidate)) continue;
                    BlockPos pos = target.subtract(candidate.info().pos());
                    BoundingBox box = element.getBoundingBox(templates, pos, rotation);
                    if (!fits(box, interior, parentBox, pieces, open.piece())) continue;
                    if (!withinReach(box, centre, layout.maxDistFromStart())) continue;
                    if (!interior && !inBiome(surroundings, box.getCenter())) continue;
                    PoolElementStructurePiece placed = piece(templates, element, pos, rotation, box);
                    pieces.add(placed);
                    return placed;
                }
            }
        }
        return null;
    }

    /** Interior pieces stay inside their parent; other pieces keep clear of every placed one. */
    private static boolean fits(BoundingBox box, boolean interior, BoundingBox parentBox,
                                List<PoolElementStructurePiece> pieces, PoolElementStructurePiece parent) {
        if (interior) {
            return parentBox.isInside(new BlockPos(box.minX(), box.minY(), box.minZ()))
                    && parentBox.isInside(new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
        }
        for (PoolElementStructurePiece other : pieces) {
            if (other.getBoundingBox().intersects(box)) return false;
        }
        return true;
    }

    /** Path pieces stay within the monastery's biomes. */
    private static boolean inBiome(Surroundings surroundings, BlockPos at) {
        return surroundings.biomes().test(surroundings.biomeResolver().getNoiseBiome(QuartPos.fromBlock(at.getX()),
                QuartPos.fromBlock(at.getY()), QuartPos.fromBlock(at.getZ()), surroundings.randomState().sampler()));
    }

    private static boolean withinReach(BoundingBox box, BlockPos centre, int maxDist) {
        return Math.abs(box.minX() - centre.getX()) <= maxDist && Math.abs(box.maxX() - centre.getX()) <= maxDist
                && Math.abs(box.minZ() - centre.getZ()) <= maxDist && Math.abs(box.maxZ() - centre.getZ()) <= maxDist;
    }
}
