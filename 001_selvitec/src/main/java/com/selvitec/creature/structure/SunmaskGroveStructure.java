package com.selvitec.creature.structure;

import com.mojang.serialization.MapCodec;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Sunmask Grove structure. Extends {@link BossStructure} with its own biome predicate
 * and height window, and builds its pieces through {@link SunmaskGrovePieces}.
 */
public class SunmaskGroveStructure extends BossStructure {

    /**
     * simpleCodec reads only the structure settings, so the biome predicate and height window
     * below come from code, not from data.
     */
    public static final MapCodec<SunmaskGroveStructure> CODEC = simpleCodec(SunmaskGroveStructure::new);

    public SunmaskGroveStructure(StructureSettings settings) {
        // Height window 50..100, with the height check and water avoidance enabled.
        super(settings, SelvitecStructures::sunmaskGroveBiome, 50, 100, true, true);
    }

    /**
     * Lets subclasses reuse these pieces with their own predicate and window; such a subclass
     * still reports SUNMASK_GROVE unless it also overrides type().
     */
    protected SunmaskGroveStructure(StructureSettings settings, Predicate<Holder<Biome>> biomes,
            double heightMin, double heightMax, boolean checkHeight, boolean avoidWater) {
        super(settings, biomes, heightMin, heightMax, checkHeight, avoidWater);
    }

    @Override
    public StructureType<?> type() {
        return SelvitecStructures.SUNMASK_GROVE;
    }

    @Override
    public void generatePieces(StructurePiecesBuilder builder, Structure.GenerationContext context) {
        SunmaskGrovePieces.generate(builder, context);
    }
}
