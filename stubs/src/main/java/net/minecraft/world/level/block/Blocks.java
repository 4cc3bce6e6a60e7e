// Stand-in for Minecraft's Blocks: the game's blocks that the mods name; plain full cubes unless noted.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

import java.util.function.Function;

/**
 * Registers each block under the default namespace through register, which sets the key on the
 * properties before the factory builds the block. Many blocks are plain Block or bare subclasses
 * here, where the game uses dedicated classes with their own properties and behaviour. The static
 * block at the end binds four block tags to fixed holder lists.
 */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * A plain Block, so it has no snowy property, unlike the game's GrassBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block RED_BED = register("red_bed", BedBlock::new, BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());
    public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block OBSIDIAN = register("obsidian", Block::new, BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).replaceable());

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
    public static final Block IRON_BLOCK = register("iron_block", Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block SMOKER = register("smoker", SmokerBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block BLAST_FURNACE = register("blast_furnace", BlastFurnaceBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", EnchantingTableBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F));
    public static final Block ANVIL = register("anvil", AnvilBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", AnvilBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", AnvilBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F));
    public static final Block GRINDSTONE = register("grindstone", GrindstoneBlock::new, BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    public static final Block SMITHING_TABLE = register("smithing_table", SmithingTableBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block STONECUTTER = register("stonecutter", StonecutterBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block LOOM = register("loom", LoomBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", CartographyTableBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
    public static final Block CRAFTER = register("crafter", CrafterBlock::new, BlockBehaviour.Properties.of().strength(1.5F, 3.5F));
    /**
     * No light level is set here, while the game's campfire emits 15 when lit.
     */
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /**
     * No light level is set here, while the game's soul campfire emits 10 when lit.
     */
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    public static final Block LECTERN = register("lectern", LecternBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block BEACON = register("beacon", BeaconBlock::new, BlockBehaviour.Properties.of().strength(3.0F).noOcclusion());
    public static final Block JUKEBOX = register("jukebox", JukeboxBlock::new, BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", ChiseledBookShelfBlock::new, BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * A plain Block with no age property and no contact damage, unlike the game's CactusBlock.
     */
    public static final Block CACTUS = register("cactus", Block::new, BlockBehaviour.Properties.of().strength(0.4F));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new, BlockBehaviour.Properties.of().noCollision().instabreak());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, BlockBehaviour.Properties.of().noCollision().strength(0.25F));
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, BlockBehaviour.Properties.of().noCollision().instabreak());

    // ---- stones, soils and the like ----
    public static final Block TUFF = register("tuff", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block BLACKSTONE = register("blackstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", Block::new, BlockBehaviour.Properties.of().strength(1.25F, 4.2F));
    public static final Block BASALT = register("basalt", Block::new, BlockBehaviour.Properties.of().strength(1.25F, 4.2F));
    public static final Block CALCITE = register("calcite", Block::new, BlockBehaviour.Properties.of().strength(0.75F));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block PODZOL = register("podzol", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block MYCELIUM = register("mycelium", Block::new, BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, BlockBehaviour.Properties.of().strength(0.65F));
    public static final Block DEEPSLATE = register("deepslate", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, BlockBehaviour.Properties.of().strength(3.5F, 6.0F));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Block::new, BlockBehaviour.Properties.of().strength(3.5F, 6.0F));
    public static final Block ANDESITE = register("andesite", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block NETHERRACK = register("netherrack", Block::new, BlockBehaviour.Properties.of().strength(0.4F));
    /**
     * No speed factor is set here, while the game's soul sand slows movement with a factor of 0.4.
     */
    public static final Block SOUL_SAND = register("soul_sand", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SANDSTONE = register("sandstone", Block::new, BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block RED_SANDSTONE = register("red_sandstone", Block::new, BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 1.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, BlockBehaviour.Properties.of().strength(50.0F, 1200.0F).lightLevel(s -> 10));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block QUARTZ_BLOCK = register("quartz_block", Block::new, BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F));
    public static final Block RED_TERRACOTTA = register("red_terracotta", Block::new, BlockBehaviour.Properties.of().strength(1.25F, 4.2F));
    /**
     * No friction is set here, while the game's ice uses 0.98; packed ice below likewise lacks it.
     */
    public static final Block ICE = register("ice", Block::new, BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block TINTED_GLASS = register("tinted_glass", Block::new, BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final ColoredBlocks STAINED_GLASS = new ColoredBlocks("stained_glass", Block::new,
            () -> BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, BlockBehaviour.Properties.of().strength(0.3F).lightLevel(s -> 15));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", Block::new, BlockBehaviour.Properties.of().strength(1.0F).lightLevel(s -> 15));
    public static final Block TNT = register("tnt", Block::new, BlockBehaviour.Properties.of().instabreak());
    public static final Block DISPENSER = register("dispenser", Block::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", Block::new, BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block ACACIA_PLANKS = register("acacia_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", Block::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", Block::new, BlockBehaviour.Properties.of().strength(2.0F));

    // ---- blocks that fall ----
    public static final Block SAND = register("sand", p -> new FallingBlock(p) { }, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block RED_SAND = register("red_sand", p -> new FallingBlock(p) { }, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRAVEL = register("gravel", p -> new FallingBlock(p) { }, BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block DRAGON_EGG = register("dragon_egg", p -> new FallingBlock(p) { }, BlockBehaviour.Properties.of().strength(3.0F, 9.0F).lightLevel(s -> 1));

    // ---- blocks with no collision ----
    public static final Block FIRE = register("fire", p -> new BaseFireBlock(p) { }, BlockBehaviour.Properties.of().noCollision().instabreak().replaceable().lightLevel(s -> 15));
    /**
     * A plain Block with no axis property, unlike the game's NetherPortalBlock.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", Block::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F).lightLevel(s -> 11));
    public static final Block COBWEB = register("cobweb", Block::new, BlockBehaviour.Properties.of().noCollision().strength(4.0F));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", Block::new, BlockBehaviour.Properties.of().noCollision().strength(1.0F));
    public static final Block HANGING_ROOTS = register("hanging_roots", Block::new, BlockBehaviour.Properties.of().noCollision().instabreak().replaceable());
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 3.0F).noOcclusion());
    public static final Block MOVING_PISTON = register("moving_piston", Block::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F));

    // ---- panes and shaped blocks, with their placement properties ----
    public static final Block GLASS_PANE = register("glass_pane", Block::new, BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block IRON_BARS = register("iron_bars", Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    /**
     * Adds only the slab type, while the game's SlabBlock also has a waterlogged property.
     */
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block DARK_OAK_STAIRS = stairs("dark_oak_stairs");
    public static final Block COBBLED_DEEPSLATE_STAIRS = stairs("cobbled_deepslate_stairs");
    public static final Block POLISHED_DEEPSLATE_STAIRS = stairs("polished_deepslate_stairs");
    public static final Block PURPUR_STAIRS = stairs("purpur_stairs");
    /**
     * Uses the OAK block set, whereas the game's dark oak trapdoor uses DARK_OAK.
     */
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor",
            p -> new TrapDoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.OAK, p),
            BlockBehaviour.Properties.of().strength(3.0F).noOcclusion());
    public static final Block DARK_OAK_BUTTON = register("dark_oak_button", Block::new, BlockBehaviour.Properties.of().noCollision().strength(0.5F));
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", Block::new, BlockBehaviour.Properties.of().strength(3.5F, 6.0F));

    public static final Block CAVE_AIR = register("cave_air", AirBlock::new, BlockBehaviour.Properties.of().air().noCollision().replaceable());
    public static final Block VOID_AIR = register("void_air", AirBlock::new, BlockBehaviour.Properties.of().air().noCollision().replaceable());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, BlockBehaviour.Properties.of().strength(30.0F, 1200.0F));
    public static final Block BOOKSHELF = register("bookshelf", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block END_GATEWAY = register("end_gateway", Block::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F));
    public static final Block END_PORTAL = register("end_portal", Block::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Block::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block HONEY_BLOCK = register("honey_block", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block PRISMARINE = register("prismarine", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block SCULK = register("sculk", Block::new, BlockBehaviour.Properties.of().strength(0.2F));
    public static final Block SLIME_BLOCK = register("slime_block", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block SNOW = register("snow", Block::new, BlockBehaviour.Properties.of().strength(0.1F).replaceable());
    public static final ColoredBlocks WOOL = new ColoredBlocks("wool", Block::new, () -> BlockBehaviour.Properties.of().strength(0.8F));

    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block MUD = register("mud", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRANITE = register("granite", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIORITE = register("diorite", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block COPPER_ORE = register("copper_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block GOLD_ORE = register("gold_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block COAL_ORE = register("coal_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    /** Gives full redstone power toward every side. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", p -> new Block(p) {
        @Override
        protected int getSignal(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.BlockGetter level,
                                net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
            return 15;
        }
    }, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block REDSTONE_ORE = register("redstone_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block LAPIS_ORE = register("lapis_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block EMERALD_ORE = register("emerald_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block DIAMOND_ORE = register("diamond_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block CLAY = register("clay", Block::new, BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block TERRACOTTA = register("terracotta", Block::new, BlockBehaviour.Properties.of().strength(1.25F, 4.2F));
    public static final Block GLOWSTONE = register("glowstone", Block::new, BlockBehaviour.Properties.of().strength(0.3F).lightLevel(st -> 15));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, BlockBehaviour.Properties.of().strength(0.1F));
    /**
     * A plain Block that adds the axis property, in place of the game's RotatedPillarBlock, and it
     * overrides no placement. The other logs below are the same.
     */
    public static final Block OAK_LOG = register("oak_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block SPRUCE_LOG = register("spruce_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block BIRCH_LOG = register("birch_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block JUNGLE_LOG = register("jungle_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block ACACIA_LOG = register("acacia_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
            b.add(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS);
        }
    }, BlockBehaviour.Properties.of().strength(2.0F));

    /** A stair: facing and half, as rotations and flips turn them. */
    private static Block stairs(String name) {
        // Adds only facing and half, while the game's StairBlock also has shape and waterlogged
        // properties.
        return register(name, p -> new Block(p) {
            @Override
            protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
                b.add(HorizontalDirectionalBlock.FACING, net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF);
            }
        }, BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    }

    // The game's own block tags for the blocks above, which data tags of the same name add to.
    static {
        // The game's Blocks binds no tags itself, and its tag contents come from data at load.
        // Here these fixed lists stand in for them.
        BuiltInRegistries.BLOCK.bindTag(net.minecraft.tags.BlockTags.ANVIL, java.util.List.of(ANVIL.builtInRegistryHolder(),
                CHIPPED_ANVIL.builtInRegistryHolder(), DAMAGED_ANVIL.builtInRegistryHolder()));
        BuiltInRegistries.BLOCK.bindTag(net.minecraft.tags.BlockTags.CAMPFIRES, java.util.List.of(CAMPFIRE.builtInRegistryHolder(),
                SOUL_CAMPFIRE.builtInRegistryHolder()));
        BuiltInRegistries.BLOCK.bindTag(net.minecraft.tags.BlockTags.ANIMALS_SPAWNABLE_ON, java.util.List.of(GRASS_BLOCK.builtInRegistryHolder()));
        BuiltInRegistries.BLOCK.bindTag(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD, java.util.List.of(STONE.builtInRegistryHolder(),
                GRANITE.builtInRegistryHolder(), DIORITE.builtInRegistryHolder(), ANDESITE.builtInRegistryHolder(),
                TUFF.builtInRegistryHolder(), DEEPSLATE.builtInRegistryHolder()));
    }
}
