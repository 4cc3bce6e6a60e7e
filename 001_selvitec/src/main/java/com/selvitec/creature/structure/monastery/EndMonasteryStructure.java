package com.selvitec.creature.structure.monastery;

import com.selvitec.creature.structure.SelvitecStructures;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The End-dimension Monastery. Extends {@link MonasteryStructure} so it inherits all the
 * jigsaw generation, supplying only the End biome predicate, height window and the
 * {@code "monastery_end"} variant name.
 */
public class EndMonasteryStructure extends MonasteryStructure {

    /**
     * Only the settings are read from data; the End predicate, the 50..100 window and the variant
     * name are fixed in the constructor.
     */
    public static final MapCodec<EndMonasteryStructure> CODEC = simpleCodec(EndMonasteryStructure::new);

    public EndMonasteryStructure(StructureSettings settings) {
        super(settings, SelvitecStructures::endMonasteryBiome, 50, 100, "monastery_end");
    }

    @Override
    public StructureType<?> type() {
        // Overridden so this variant reports its own type.
        return SelvitecStructures.END_MONASTERY;
    }
}
