package com.selvitec.creature.structure;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A boss's home structure: it only generates where its biomes are, optionally within a band of
 * surface heights and away from water, in the middle of its chunk on the surface.
 */
public abstract class BossStructure extends Structure {
    private final Predicate<Holder<Biome>> biomes;
    private final double heightMin;
    private final double heightMax;
    private final boolean checkHeight;
    private final boolean avoidWater;

    protected BossStructure(StructureSettings settings, Predicate<Holder<Biome>> biomes,
                            double heightMin, double heightMax, boolean checkHeight, boolean avoidWater) {
        super(settings);
        this.biomes = biomes;
        this.heightMin = heightMin;
        this.heightMax = heightMax;
        this.checkHeight = checkHeight;
        this.avoidWater = avoidWater;
    }

    /** The surface at the chunk's middle, where the structure stands. */
    protected BlockPos surface(GenerationContext context) {
        BlockPos middle = context.chunkPos().getMiddleBlockPosition(0);
        int y = context.chunkGenerator().getFirstOccupiedHeight(middle.getX(), middle.getZ(),
                Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
        return middle.atY(y);
    }

    /** Whether this chunk suits the structure: biome, height band and dry ground. */
    protected boolean checkLocation(GenerationContext context) {
        BlockPos at = surface(context);
        Holder<Biome> biome = context.biomeSource().getNoiseBiome(QuartPos.fromBlock(at.getX()),
                QuartPos.fromBlock(at.getY()), QuartPos.fromBlock(at.getZ()), context.randomState().sampler());
        if (!biomes.test(biome)) return false;
        if (checkHeight && (at.getY() < heightMin || at.getY() > heightMax)) return false;
        if (avoidWater) {
            var column = context.chunkGenerator().getBaseColumn(at.getX(), at.getZ(), context.heightAccessor(), context.randomState());
            // The top occupied block at the surface must not be a fluid.
            if (!column.getBlock(at.getY()).getFluidState().isEmpty()) return false;
        }
        return true;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (!checkLocation(context)) return Optional.empty();
        return Optional.of(new GenerationStub(surface(context), builder -> generatePieces(builder, context)));
    }

    /** Lays out the pieces; a structure placed by other means leaves it empty. */
    public void generatePieces(StructurePiecesBuilder builder, GenerationContext context) {
    }
}
