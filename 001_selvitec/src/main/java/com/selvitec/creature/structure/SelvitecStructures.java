package com.selvitec.creature.structure;

import com.mojang.serialization.MapCodec;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.structure.monastery.EndMonasteryStructure;
import com.selvitec.creature.structure.monastery.MonasteryStructure;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * The boss structures' types and piece types, and the biomes each one belongs in.
 */
public final class SelvitecStructures {
    private SelvitecStructures() {}

    public static final StructureType<SunmaskGroveStructure> SUNMASK_GROVE = type("sunmask_grove", SunmaskGroveStructure.CODEC);
    public static final StructureType<MonasteryStructure> MONASTERY = type("monastery", MonasteryStructure.CODEC);
    public static final StructureType<EndMonasteryStructure> END_MONASTERY = type("end_monastery", EndMonasteryStructure.CODEC);

    /** The grove's one piece, so saved groves load again. */
    public static final StructurePieceType SUNMASK_GROVE_PIECE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
            SelvitecMaxMod.id("sunmask_grove"), (StructurePieceType.ContextlessType) SunmaskGrovePieces.GrovePiece::new);

    /** Calling it loads the class, which registers the types above. */
    public static void init() {}

    private static <S extends Structure> StructureType<S> type(String name, MapCodec<S> codec) {
        return Registry.register(BuiltInRegistries.STRUCTURE_TYPE, SelvitecMaxMod.id(name), () -> codec);
    }

    /** Groves stand in the hot open lands: savannas and jungles. */
    public static boolean sunmaskGroveBiome(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_SAVANNA) || biome.is(BiomeTags.IS_JUNGLE);
    }

    /** The monastery stands high in the mountains. */
    public static boolean monasteryBiome(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_MOUNTAIN);
    }

    /** Its end twin stands on the End's outer highlands. */
    public static boolean endMonasteryBiome(Holder<Biome> biome) {
        return biome.is(Biomes.END_HIGHLANDS);
    }
}
