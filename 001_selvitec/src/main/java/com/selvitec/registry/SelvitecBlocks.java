/*
 * Creates and registers every Selvitec block in static field initialisers, so they enter the block
 * registry the first time this class is loaded. Most blocks start from the shared base()
 * properties and then set strength, colour, sound and light; the gemback and the scored log build
 * their own properties instead. init triggers that loading and then adds fire behaviour, so it
 * must run during mod setup, before anything looks the blocks up.
 */
package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.gemback.GembackBlock;

import java.util.function.Function;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * All of Selvitec's own blocks.
 */
public final class SelvitecBlocks {

    private SelvitecBlocks() {
    }

    /**
     * Strength takes destroy time, then explosion resistance; at 150 and 3600 the hull takes far
     * longer to mine than the 50 used by the other base blocks.
     */
    public static final Block GUNGNIR_HULL = register("gungnir_hull", TungstenBlock::new, base()
            .strength(150.0f, 3600f)
            .mapColor(MapColor.COLOR_BLACK)
            .sound(SoundType.NETHERITE_BLOCK));

    /**
     * Gives a constant light level of 12 in every state, and emissive rendering draws the block
     * lit even in darkness.
     */
    public static final Block GUNGNIR_SEAM = register("gungnir_seam", ConnectedBlock::new, base()
            .strength(50f, 1200.0f)
            .mapColor(MapColor.COLOR_ORANGE)
            .sound(SoundType.NETHERITE_BLOCK)
            .lightLevel(state -> 12)
            .emissiveRendering((state, level, pos) -> true));

    public static final Block STAR_CORE = register("star_core", ConnectedBlock::new, base()
            .strength(50f, 1200.0f)
            .mapColor(MapColor.COLOR_PURPLE)
            .sound(SoundType.AMETHYST)
            .lightLevel(state -> 15)
            .emissiveRendering((state, level, pos) -> true));

    public static final Block STAR_TRACE = register("star_trace", Block::new, base()
            .strength(50f, 1200.0f)
            .mapColor(MapColor.COLOR_PURPLE)
            .sound(SoundType.AMETHYST)
            .lightLevel(state -> 10)
            .emissiveRendering((state, level, pos) -> true));

    public static final Block TESSERACT_LATTICE = register("tesseract_lattice", TesseractLatticeBlock::new, base()
            .strength(50f, 1200.0f)
            .sound(SoundType.AMETHYST)
            .lightLevel(state -> 10)
            .emissiveRendering((state, level, pos) -> true));

    /**
     * noLootTable means breaking this block drops nothing, even with the correct tool.
     */
    public static final Block GRAVITIA_SPACE_BLOCK = register("gravitia_space_block", Block::new, base()
            .strength(50f, 1200.0f)
            .mapColor(MapColor.COLOR_BLUE)
            .sound(SoundType.AMETHYST)
            .emissiveRendering((state, level, pos) -> true)
            .noLootTable());

    /**
     * Built without base(), so it needs no particular tool for drops and breaks when a piston
     * pushes it.
     */
    public static final Block GEMBACK = register("gemback", GembackBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE)
            .strength(1.5f, 6.0f)
            .sound(SoundType.STONE)
            .noOcclusion()
            .pushReaction(PushReaction.POPPED));

    /**
     * Copies every property of acacia planks, including hardness and sound.
     */
    public static final Block SCORED_LOG = register("scored_log", Block::new, BlockBehaviour.Properties.ofFullCopy(Blocks.ACACIA_PLANKS));

    /** Shared properties: correct tool required, no mob spawns, cannot be pushed. */
    private static BlockBehaviour.Properties base() {
        return BlockBehaviour.Properties.of()
                .requiresCorrectToolForDrops()
                .isValidSpawn((state, world, pos, type) -> false)
                .pushReaction(PushReaction.IMMOVEABLE);
    }

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties props) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(path));
        // The key is set on the properties before the factory runs, because the block reads its id
        // from them when it is constructed.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
    }

    /** Forces class-loading of the blocks and registers their flammability. */
    public static void init() {
        // Scored logs can catch fire and burn away.
        FlammableBlockRegistry.getDefaultInstance().add(SCORED_LOG, 5, 5);
    }

}
