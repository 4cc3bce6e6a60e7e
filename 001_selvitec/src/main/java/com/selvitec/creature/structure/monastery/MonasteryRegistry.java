/*
 * Registers the monastery's two structure-pool element types and six structure-processor types
 * with the game's built-in registries, using ids made by SelvitecMaxMod.id. All registration runs
 * when the class initializes: first the two static fields in declaration order, then the static
 * block. The empty init() exists only to trigger that initialization, so it must be called before
 * anything looks these ids up. MonasteryFallbackElement reports FALLBACK_ELEMENT as its type,
 * which ties the marker to its registered id.
 */
package com.selvitec.creature.structure.monastery;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.structure.monastery.processor.MonasteryBaseDecoProcessor;
import com.selvitec.creature.structure.monastery.processor.MonasteryBaseProcessor;
import com.selvitec.creature.structure.monastery.processor.MonasteryBlockSwapProcessor;
import com.selvitec.creature.structure.monastery.processor.MonasteryChestProcessor;
import com.selvitec.creature.structure.monastery.processor.MonasteryRootsProcessor;
import com.selvitec.creature.structure.monastery.processor.MonasteryStairsProcessor;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;

/**
 * Registries owned by the Monastery: its structure-pool element types and its
 * structure-processor types.
 */
public final class MonasteryRegistry {

    /**
     * Registry.register returns the value it registered, so this field holds the same type object
     * the registry stores.
     */
    public static final StructurePoolElementType<MonasteryPoolElement> POOL_ELEMENT =
            Registry.register(BuiltInRegistries.STRUCTURE_POOL_ELEMENT,
                    SelvitecMaxMod.id("monastery_pool"), typed(MonasteryPoolElement.CODEC));

    public static final StructurePoolElementType<MonasteryFallbackElement> FALLBACK_ELEMENT =
            Registry.register(BuiltInRegistries.STRUCTURE_POOL_ELEMENT,
                    SelvitecMaxMod.id("monastery_fallback"), typed(MonasteryFallbackElement.CODEC));

    static {
        // Processor types are not kept in fields; they can be reached only through the registry by
        // id.
        processor("monastery_base", MonasteryBaseProcessor.CODEC);
        processor("monastery_block_swap", MonasteryBlockSwapProcessor.CODEC);
        processor("monastery_base_deco", MonasteryBaseDecoProcessor.CODEC);
        processor("monastery_chest", MonasteryChestProcessor.CODEC);
        processor("monastery_roots", MonasteryRootsProcessor.CODEC);
        processor("monastery_stairs", MonasteryStairsProcessor.CODEC);
    }

    private MonasteryRegistry() {
    }

    /** Forces the static registrations. */
    public static void init() {
    }

    private static void processor(String id, MapCodec<? extends StructureProcessor> codec) {
        Registry.register(BuiltInRegistries.STRUCTURE_PROCESSOR, SelvitecMaxMod.id(id), codec);
    }

    /**
     * StructurePoolElementType is a functional interface whose single method returns the codec, so
     * this lambda is a complete type.
     */
    private static <P extends StructurePoolElement> StructurePoolElementType<P> typed(MapCodec<P> codec) {
        return () -> codec;
    }
}
