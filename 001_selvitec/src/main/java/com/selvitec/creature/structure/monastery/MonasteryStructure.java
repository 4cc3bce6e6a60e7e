package com.selvitec.creature.structure.monastery;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.structure.BossStructure;
import com.selvitec.creature.structure.SelvitecStructures;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * The Monastery boss structure, assembled by MonasteryJigsawManager.
 *
 * <p>Subclasses pass their own {@code folder} and biome predicate through
 * {@link #MonasteryStructure(StructureSettings, Predicate, double, double, String)},
 * so their pools are resolved under {@code <folder>/...}.
 */
public class MonasteryStructure extends BossStructure {
    /**
     * simpleCodec binds the one-argument constructor, so a decoded MonasteryStructure always uses
     * FOLDER and SelvitecStructures::monasteryBiome. A variant needs its own codec to keep its folder
     * and predicate.
     */
    public static final MapCodec<MonasteryStructure> CODEC = simpleCodec(MonasteryStructure::new);

    /** Height band passed to BossStructure for placement. */
    public static final double HEIGHT_MIN = 120.0;
    public static final double HEIGHT_MAX = 200.0;
    /** Maximum distance from the start passed to the jigsaw layout. */
    public static final int MAX_DIST_FROM_START = 140;
    /** Maximum depth passed to the jigsaw layout. */
    public static final int MAX_DEPTH = 23;

    /** The pool folder of the Monastery. */
    public static final String FOLDER = "monastery";
    /** The pool folder of the end variant. */
    public static final String END_FOLDER = "monastery_end";

    /** Ordering values of the interior pools, keyed by their path inside the structure folder. */
    private static final Map<String, Integer> INTERIOR_ORDER = Map.ofEntries(
            Map.entry("interior/wall_corner_pool", -2),
            Map.entry("interior/wall_middle_pool", -2),
            Map.entry("interior/center_pool", -3),
            Map.entry("interior/blocker_pool", -4),
            Map.entry("interior/tower_stairs_1_pool", -5),
            Map.entry("interior/tower_stairs_2_pool", -5),
            Map.entry("interior/room_stairs_1_pool", -5),
            Map.entry("interior/room_stairs_2_pool", -5));

    /** The start pool of the Monastery. */
    public static final ResourceKey<StructureTemplatePool> START_POOL = poolKey(FOLDER, "start_pool");
    /** The path jigsaw name of the Monastery. */
    public static final Identifier PATH_JIGSAW = SelvitecMaxMod.id(FOLDER + "/path");
    /** The interior jigsaw name of the Monastery. */
    public static final Identifier INTERIOR_JIGSAW = SelvitecMaxMod.id(FOLDER + "/interior");
    /** Pool ordering of the Monastery's folder. */
    public static final Map<ResourceKey<StructureTemplatePool>, Integer> POOL_ORDER = poolOrder(FOLDER);

    /**
     * Kept here as well as passed to super, because the jigsaw Surroundings in findGenerationPoint
     * also needs the predicate.
     */
    private final Predicate<Holder<Biome>> biomes;
    /**
     * Decides the start pool, both jigsaw names and the pool-order keys, so every pool a variant
     * uses must be registered under this folder.
     */
    private final String folder;

    public MonasteryStructure(StructureSettings settings) {
        this(settings, SelvitecStructures::monasteryBiome, HEIGHT_MIN, HEIGHT_MAX, FOLDER);
    }

    /**
     * Constructor for variants: the same assembly with a different pool folder and
     * biome predicate.
     */
    protected MonasteryStructure(
            StructureSettings settings, Predicate<Holder<Biome>> biomes,
            double heightMin, double heightMax, String folder) {
        super(settings, biomes, heightMin, heightMax, true, true);
        this.biomes = biomes;
        this.folder = folder;
    }

    /**
     * The name is folder + "/" + file, e.g. ("monastery_end", "start_pool") gives
     * "monastery_end/start_pool".
     */
    private static ResourceKey<StructureTemplatePool> poolKey(String folder, String file) {
        return ResourceKey.create(Registries.TEMPLATE_POOL, SelvitecMaxMod.id(folder + "/" + file));
    }

    /**
     * Re-keys INTERIOR_ORDER under the folder, e.g. "interior/center_pool" in "monastery_end"
     * becomes "monastery_end/interior/center_pool" with value -3. POOL_ORDER holds this only for
     * FOLDER.
     */
    public static Map<ResourceKey<StructureTemplatePool>, Integer> poolOrder(String folder) {
        // Prefix each interior pool path with the folder, then return an immutable copy.
        var order = new HashMap<ResourceKey<StructureTemplatePool>, Integer>();
        INTERIOR_ORDER.forEach((path, weight) -> order.put(poolKey(folder, path), weight));
        return Map.copyOf(order);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Stop before any lookups when the BossStructure location check fails.
        if (!checkLocation(context)) return Optional.empty();
        ChunkPos chunkPos = context.chunkPos();
        // Chunk centre at Y 0, e.g. chunk (2, 3) gives (40, 0, 56).
        BlockPos startPos = chunkPos.getMiddleBlockPosition(0);
        // A missing pool comes back as an empty Optional here rather than an exception, unlike the
        // start pool below.
        MonasteryJigsawManager.PoolLookup pools = key -> context.registryAccess()
                .lookupOrThrow(Registries.TEMPLATE_POOL).get(key).map(Holder::value);
        var surroundings = new MonasteryJigsawManager.Surroundings(
                context.structureTemplateManager(), context.chunkGenerator(),
                context.heightAccessor(), context.randomState(),
                context.biomeResolver(), biomes, pools);
        ResourceKey<StructureTemplatePool> startKey = poolKey(folder, "start_pool");
        // Throws if the folder has no registered start_pool, so every variant folder must provide
        // one.
        Holder<StructureTemplatePool> startPool = context.registryAccess()
                .lookupOrThrow(Registries.TEMPLATE_POOL)
                .getOrThrow(startKey);
        // The jigsaw names and pool order are resolved from this structure's folder.
        MonasteryJigsawManager.Layout layout = new MonasteryJigsawManager.Layout(
                startPos, false, true, MAX_DIST_FROM_START,
                SelvitecMaxMod.id(folder + "/path"), SelvitecMaxMod.id(folder + "/interior"),
                poolOrder(folder), MAX_DEPTH);
        return MonasteryJigsawManager.addPieces(surroundings, context.seed(), chunkPos, startPool, layout);
    }

    @Override
    public GenerationStep.Decoration step() {
        return GenerationStep.Decoration.UNDERGROUND_DECORATION;
    }

    @Override
    public StructureType<?> type() {
        return SelvitecStructures.MONASTERY;
    }
}
