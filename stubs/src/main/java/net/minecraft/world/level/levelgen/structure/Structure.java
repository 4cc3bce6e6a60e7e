// Stand-in for Minecraft's Structure: a kind of generated structure: where it may start and what pieces it builds.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class Structure {
    /** A structure as data: {"type": its structure type's id, ...the fields that type's codec reads}. */
    public static final Codec<Structure> DIRECT_CODEC = Identifier.CODEC.dispatch("type",
            s -> BuiltInRegistries.STRUCTURE_TYPE.getKey(s.type()),
            id -> BuiltInRegistries.STRUCTURE_TYPE.getOptional(id).map(StructureType::codec).orElse(null));

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec for a structure that has only the common settings. */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, Structure::settings);
    }

    public StructureSettings settings() {
        return settings;
    }

    public GenerationStep.Decoration step() {
        return settings.step();
    }

    public abstract StructureType<?> type();

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    /** Where the structure would start in the context's chunk, if anywhere. */
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        return findGenerationPoint(context);
    }

    /** The settings every structure shares: the step it is placed in. */
    public record StructureSettings(GenerationStep.Decoration step) {
        public static final MapCodec<StructureSettings> CODEC = com.mojang.serialization.Codec.STRING
                .optionalFieldOf("step", "surface_structures").xmap(
                        s -> new StructureSettings(GenerationStep.Decoration.valueOf(s.toUpperCase(java.util.Locale.ROOT))),
                        st -> st.step().name().toLowerCase(java.util.Locale.ROOT));
    }

    /** What finding a start may use. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager structureTemplateManager,
                                    WorldgenRandom random, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor,
                                    Predicate<Holder<Biome>> validBiome) {
        public BiomeResolver biomeResolver() {
            return biomeSource;
        }
    }

    /** A found start: its position and how to build its pieces. */
    public record GenerationStub(BlockPos position, Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> generator) {
        public GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
            this(position, Either.left(generator));
        }

        public StructurePiecesBuilder getPiecesBuilder() {
            return generator.map(consumer -> {
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                consumer.accept(builder);
                return builder;
            }, builder -> builder);
        }
    }
}
