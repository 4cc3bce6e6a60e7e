/*
 * Registers, when the class is first initialised, every door-related block, item, data component
 * type, recipe serializer, block entity type and menu type in the game's built-in registries.
 * Static fields and static blocks run in textual order. The door kinds are built first as plain
 * data, then the first static block registers their blocks and items and collects them in BLOCKS
 * and ITEMS, and only after that is DOOR_BLOCK_ENTITY built from a snapshot of BLOCKS. The barrier
 * veil, crafted door and doorwright bench come later and each get their own block entity type.
 * Calling init() is what triggers all of this, and blocks() and items() give read-only views of
 * what was collected.
 */
package com.selvitec.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.bench.DoorwrightBenchBlock;
import com.selvitec.door.bench.DoorwrightBenchBlockEntity;
import com.selvitec.door.bench.DoorwrightBenchMenu;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers the Selvitec doors: their blocks and items, the barrier veil, the crafted door and the doorwright bench.
 * Blocks and items register in declaration order.
 */
public final class SelvitecDoors {
    /**
     * Door blocks in registration order. DOOR_BLOCK_ENTITY is built from a copy of this list, so a
     * block added after that field is initialised would not be valid for it. The corroded ladder,
     * barrier veil, crafted door and bench block are never added.
     */
    private static final List<Block> BLOCKS = new ArrayList<>();
    /**
     * Items in registration order. It includes the ladder, wheel, veil emitter and bench items,
     * whose blocks are not in BLOCKS, but not the crafted door item.
     */
    private static final List<Item> ITEMS = new ArrayList<>();

    /**
     * Each plain kind gives its registry id, movement, an integer, redstone mode, sound, block set
     * and a flag. The IRON block set later decides whether the correct tool is needed to get a
     * drop.
     */
    public static final SelvitecDoorKind CELL_BARS = new SelvitecDoorKind("cell_bars", DoorMovement.SLIDING, 12, RedstoneMode.REDSTONE_ONLY, DoorSound.CELL_BARS, BlockSetType.IRON, false);
    public static final SelvitecDoorKind IRON_GLASS_SLIDER = new SelvitecDoorKind("iron_framed_glass_slider", DoorMovement.SLIDING, 6, RedstoneMode.REDSTONE_ONLY, DoorSound.GLASS, BlockSetType.IRON, false);
    public static final SelvitecDoorKind WOOD_GLASS_SLIDER = new SelvitecDoorKind("wood_framed_glass_slider", DoorMovement.SLIDING, 6, RedstoneMode.STANDARD, DoorSound.GLASS, BlockSetType.OAK, false);
    public static final SelvitecDoorKind CLEAN_ROOM_DOOR = new SelvitecDoorKind("clean_room_door", DoorMovement.SLIDING_UP, 12, RedstoneMode.STANDARD, DoorSound.PNEUMATIC, BlockSetType.IRON, false);
    public static final SelvitecDoorKind FOUNDRY_DOOR = new SelvitecDoorKind("foundry_door", DoorMovement.SPLIT, 12, RedstoneMode.STANDARD, DoorSound.PNEUMATIC, BlockSetType.IRON, false);
    public static final SelvitecDoorKind PAPER_SCREEN_DOOR = new SelvitecDoorKind("paper_screen_door", DoorMovement.SLIDING, 20, RedstoneMode.STANDARD, DoorSound.PAPER_SCREEN, BlockSetType.OAK, true);
    /** The drapes, one per colour. */
    public static final List<String> DRAPE_COLOURS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");
    /**
     * Builds one GATHER kind per entry of DRAPE_COLOURS, in that order, with the id
     * "<colour>_drape". For example "light_blue" becomes "light_blue_drape", giving 16 kinds in
     * all.
     */
    public static final List<SelvitecDoorKind> DRAPES = DRAPE_COLOURS.stream()
            .map(colour -> new SelvitecDoorKind(colour + "_drape", DoorMovement.GATHER, 6, RedstoneMode.STANDARD, DoorSound.SILENT, BlockSetType.OAK, false)).toList();
    /** The wooden floor hatches, one per wood, plus the iron slide hatch. */
    public static final List<String> HATCH_WOODS = List.of("acacia", "birch", "dark_oak", "jungle", "spruce");
    /**
     * Five wooden hatches followed by the slide hatch, 6 kinds in all. Only the slide hatch uses
     * the IRON set, so it alone needs the correct tool once hatch() registers it.
     */
    public static final List<SelvitecDoorKind> HATCHES = Stream.concat(HATCH_WOODS.stream()
            .map(wood -> new SelvitecDoorKind(wood + "_floor_hatch", DoorMovement.HATCH_SWING, 6, RedstoneMode.STANDARD, DoorSound.WOODEN_TRAPDOOR, BlockSetType.OAK, false)),
            Stream.of(new SelvitecDoorKind("slide_hatch", DoorMovement.HATCH_SLIDE, 12, RedstoneMode.STANDARD, DoorSound.PNEUMATIC, BlockSetType.IRON, false))).toList();
    /**
     * These two kinds use the longer constructor, which adds a string and a second flag. The
     * tavern doors take RedstoneMode.HAND_ONLY.
     */
    public static final SelvitecDoorKind TAVERN_DOORS = new SelvitecDoorKind("tavern_doors", DoorMovement.TAVERN_SWING, 40, RedstoneMode.HAND_ONLY, DoorSound.SILENT, BlockSetType.OAK, false, "tavern_doors", true);
    public static final SelvitecDoorKind BULKHEAD_DOOR = new SelvitecDoorKind("bulkhead_door", DoorMovement.BULKHEAD, 60, RedstoneMode.STANDARD, DoorSound.BULKHEAD, BlockSetType.IRON, false, "bulkhead_door", false);

    /**
     * It is not final because the static block assigns it after registering the ladder, and it
     * stays null until class initialisation reaches that step.
     */
    public static Block CORRODED_LADDER;
    /**
     * Both kinds are registered through register(), and the tavern doors use TavernDoorBlock for
     * this.
     */
    public static final List<SelvitecDoorKind> OBJ_DOORS = List.of(TAVERN_DOORS, BULKHEAD_DOOR);
    /** The grand gates, one per wood plus iron and weathered iron. */
    public static final List<String> GATE_WOODS = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak");
    /**
     * Eight gates: the six woods in GATE_WOODS order, then iron and weathered iron, with ids such
     * as "dark_oak_grand_gate".
     */
    public static final List<BigDoorKind> GRAND_GATES = Stream.concat(GATE_WOODS.stream()
            .map(wood -> gate(wood + "_grand_gate", DoorSound.WOODEN_DOOR, BlockSetType.OAK)),
            Stream.of(gate("iron_grand_gate", DoorSound.WOODEN_DOOR, BlockSetType.IRON),
                    gate("weathered_iron_grand_gate", DoorSound.WEATHERED_GATE, BlockSetType.IRON))).toList();
    /**
     * This kind passes null for the door movement, as do the gates, framed doors, roller shutter,
     * mimic fence gate and corroded hatch. Big doors give their motion as a BigDoorMovement
     * instead.
     */
    public static final BigDoorKind IRIS_DOOR = new BigDoorKind(new SelvitecDoorKind("iris_door", null, 21, RedstoneMode.STANDARD, DoorSound.PNEUMATIC, BlockSetType.IRON, false, "iris_door", false), 3, 2, BigDoorMovement.IRIS, "iris_door");
    public static final SelvitecDoorKind ROLLER_SHUTTER = new SelvitecDoorKind("roller_shutter", null, 10, RedstoneMode.REDSTONE_ONLY, DoorSound.SILENT, BlockSetType.OAK, false);
    public static final SelvitecDoorKind MIMIC_FENCE_GATE = new SelvitecDoorKind("mimic_fence_gate", null, 6, RedstoneMode.STANDARD, DoorSound.FENCE_GATE, BlockSetType.OAK, false);
    /**
     * Only the corroded hatch uses the BigDoorKind constructor with the extra trailing flag.
     */
    public static final BigDoorKind CORRODED_HATCH = new BigDoorKind(new SelvitecDoorKind("corroded_hatch", null, 60, RedstoneMode.STANDARD, DoorSound.BULKHEAD, BlockSetType.IRON, false, "corroded_hatch", false), 2, 2, BigDoorMovement.CORRODED_HATCH, "corroded_hatch", true);
    public static final BigDoorKind COACH_HOUSE_DOOR = framed("coach_house_door");
    public static final BigDoorKind KEEP_DOOR = framed("keep_door");
    /**
     * The static block registers these with hand-built properties and a FramedDoorItem, not
     * through bigDoor().
     */
    public static final List<BigDoorKind> FRAMED_DOORS = List.of(COACH_HOUSE_DOOR, KEEP_DOOR);
    /** The plain door kinds followed by the drapes. */
    public static final List<SelvitecDoorKind> KINDS = Stream.concat(Stream.of(CELL_BARS, IRON_GLASS_SLIDER,
            WOOD_GLASS_SLIDER, CLEAN_ROOM_DOOR, FOUNDRY_DOOR, PAPER_SCREEN_DOOR), DRAPES.stream()).toList();
    static { door(CELL_BARS, 5.0f, MapColor.METAL, SoundType.IRON); door(IRON_GLASS_SLIDER, 3.0f, MapColor.METAL, SoundType.IRON);
        // The static block registers in this order: the plain doors and drapes, then the tavern
        // and bulkhead doors, grand gates, iris door, corroded hatch, framed doors, ladder, wheel,
        // mimic gate, roller shutter and hatches. That sequence is the order of BLOCKS and ITEMS.
        // Each door() call goes through properties(), so the iron-set cell bars need the correct
        // tool and the oak-set wood glass slider does not.
        door(WOOD_GLASS_SLIDER, 3.0f, MapColor.WOOD, SoundType.WOOD); door(CLEAN_ROOM_DOOR, 4.0f, MapColor.METAL, SoundType.IRON);
        door(FOUNDRY_DOOR, 4.0f, MapColor.METAL, SoundType.IRON); door(PAPER_SCREEN_DOOR, 3.0f, MapColor.WOOL, SoundType.WOOL);
        for (SelvitecDoorKind drape : DRAPES) door(drape, 3.0f, MapColor.WOOL, SoundType.WOOL);
        // A TavernDoorBlock can go through register() because that method accepts any
        // SelvitecDoorBlock.
        register(TAVERN_DOORS, new TavernDoorBlock(TAVERN_DOORS, properties(TAVERN_DOORS, 2.5f, MapColor.WOOD, SoundType.WOOD)));
        register(BULKHEAD_DOOR, new SelvitecDoorBlock(BULKHEAD_DOOR, properties(BULKHEAD_DOOR, 3.5f, MapColor.METAL, SoundType.IRON)));
        for (BigDoorKind gate : GRAND_GATES) {
            // For example, weathered_iron_grand_gate has the IRON set, so like the iron gate it
            // gets hardness 5, the METAL colour and the IRON sound. oak_grand_gate instead gets 3,
            // WOOD and WOOD.
            boolean iron = gate.base().blockSet() == BlockSetType.IRON;
            bigDoor(gate, iron ? 5.0f : 3.0f, iron ? MapColor.METAL : MapColor.WOOD, iron ? SoundType.IRON : SoundType.WOOD);
        }
        bigDoor(IRIS_DOOR, 5.0f, MapColor.METAL, SoundType.IRON);
        // The corroded hatch's base kind uses the IRON set, so properties() adds the correct-tool
        // requirement even though its map colour is orange.
        bigDoor(CORRODED_HATCH, 3.0f, MapColor.COLOR_ORANGE, SoundType.IRON);
        for (BigDoorKind framed : FRAMED_DOORS) { // the framed doors register with their own item
            ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(framed.id()));
            // These properties are built directly rather than by properties(). strength(5, 10)
            // gives hardness 5 and explosion resistance 10, and no correct-tool requirement is
            // set. The push reaction is IMMOVEABLE, as for the other big doors.
            Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, new BigDoorBlock(framed,
                    BlockBehaviour.Properties.of().setId(blockKey).mapColor(MapColor.WOOD).strength(5.0f, 10.0f).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.IMMOVEABLE)));
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(framed.id()));
            Item item = Registry.register(BuiltInRegistries.ITEM, itemKey, new FramedDoorItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
            BLOCKS.add(block); ITEMS.add(item);
        }
        ResourceKey<Block> ladderKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("corroded_ladder"));
        // A vanilla LadderBlock that pistons pop and that needs the correct tool. It is kept out
        // of BLOCKS, so DOOR_BLOCK_ENTITY does not cover it, and only its item goes into ITEMS.
        Block ladder = Registry.register(BuiltInRegistries.BLOCK, ladderKey, new LadderBlock(BlockBehaviour.Properties.of().setId(ladderKey)
                .strength(1.0f).sound(SoundType.METAL).noOcclusion().pushReaction(PushReaction.POPPED).requiresCorrectToolForDrops()));
        ResourceKey<Item> ladderItemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("corroded_ladder"));
        ITEMS.add(Registry.register(BuiltInRegistries.ITEM, ladderItemKey, new BlockItem(ladder, new Item.Properties().setId(ladderItemKey).useBlockDescriptionPrefix())));
        CORRODED_LADDER = ladder;
        ResourceKey<Item> wheelKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("corroded_wheel"));
        // A plain item with no block behind it.
        ITEMS.add(Registry.register(BuiltInRegistries.ITEM, wheelKey, new Item(new Item.Properties().setId(wheelKey))));
        // the mimic fence gate
        BlockBehaviour.Properties mimicProperties = properties(MIMIC_FENCE_GATE, 2.0f, MapColor.WOOD, SoundType.WOOD).forceSolidOn();
        // forceSolidOn on the properties above makes the game treat the mimic gate as solid
        // whatever its shape.
        ResourceKey<Block> mimicKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(MIMIC_FENCE_GATE.id()));
        Block mimic = Registry.register(BuiltInRegistries.BLOCK, mimicKey, new MimicFenceGateBlock(MIMIC_FENCE_GATE, mimicProperties));
        ResourceKey<Item> mimicItemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(MIMIC_FENCE_GATE.id()));
        Item mimicItem = Registry.register(BuiltInRegistries.ITEM, mimicItemKey, new BlockItem(mimic, new Item.Properties().setId(mimicItemKey).useBlockDescriptionPrefix()));
        BLOCKS.add(mimic); ITEMS.add(mimicItem);
        // the roller shutter
        BlockBehaviour.Properties shutterProperties = properties(ROLLER_SHUTTER, 3.0f, MapColor.WOOD, SoundType.WOOD).pushReaction(PushReaction.IMMOVEABLE);
        // The shutter replaces the POPPED push reaction from properties() with IMMOVEABLE, so
        // pistons cannot move it.
        ResourceKey<Block> shutterKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(ROLLER_SHUTTER.id()));
        Block shutter = Registry.register(BuiltInRegistries.BLOCK, shutterKey, new RollerShutterBlock(ROLLER_SHUTTER, shutterProperties));
        ResourceKey<Item> shutterItemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(ROLLER_SHUTTER.id()));
        Item shutterItem = Registry.register(BuiltInRegistries.ITEM, shutterItemKey, new BlockItem(shutter, new Item.Properties().setId(shutterItemKey).useBlockDescriptionPrefix()));
        BLOCKS.add(shutter); ITEMS.add(shutterItem);
        for (SelvitecDoorKind hatch : HATCHES) {
            // All six hatches get hardness 4, and only slide_hatch takes the METAL map colour and
            // IRON sound.
            boolean iron = hatch.blockSet() == BlockSetType.IRON;
            hatch(hatch, 4.0f, iron ? MapColor.METAL : MapColor.WOOD, iron ? SoundType.IRON : SoundType.WOOD);
        } }

    // --- the door frame ---------------------------------------------------------------------------------------------------------

    /** The block state a framed door's frame is made of. */
    public static final DataComponentType<BlockState> DOOR_FRAME = component("door_frame", BlockState.CODEC,
            ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY).cast());
    /**
     * Registers the serializer that FramedDoorRecipe provides, under "framed_door".
     */
    public static final RecipeSerializer<FramedDoorRecipe> FRAMED_DOOR_RECIPE =
            Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, SelvitecMaxMod.id("framed_door"), FramedDoorRecipe.SERIALIZER);

    // --- the barrier veil -------------------------------------------------------------------------------------------------------

    public static final DataComponentType<Integer> VEIL_ENERGY = component("veil_energy", Codec.INT, ByteBufCodecs.VAR_INT);
    /**
     * All three veil components are saved with the item and synced to clients: the energy as a
     * varint, the start position through BlockPos's codecs, and the start time as a varlong.
     */
    public static final DataComponentType<BlockPos> VEIL_START = component("veil_start", BlockPos.CODEC, BlockPos.STREAM_CODEC);
    public static final DataComponentType<Long> VEIL_START_TIME = component("veil_start_time", Codec.LONG, ByteBufCodecs.VAR_LONG);

    /** Unbreakable, never spawnable or suffocating; glows while closed. */
    public static final Block BARRIER_VEIL = Registry.register(BuiltInRegistries.BLOCK,
            ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("barrier_veil")),
            new VeilBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("barrier_veil")))
                    .strength(-1.0f, 3_600_000.0f).noLootTable().noOcclusion().pushReaction(PushReaction.IMMOVEABLE)
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .lightLevel(state -> state.getValue(VeilBlock.OPEN) ? 0 : 6)));
    /**
     * Its stack size is capped at one. It joins ITEMS in the static block below, while
     * BARRIER_VEIL stays out of BLOCKS and uses VEIL_BLOCK_ENTITY instead of the door type.
     */
    public static final Item VEIL_EMITTER = Registry.register(BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("veil_emitter")),
            new VeilEmitterItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("veil_emitter"))).stacksTo(1)));
    static {
        // Static blocks run in textual order, so this one sees the emitter already registered.
        ITEMS.add(VEIL_EMITTER);
    }
    /**
     * This block entity type is valid only on BARRIER_VEIL.
     */
    public static final BlockEntityType<VeilBlockEntity> VEIL_BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            SelvitecMaxMod.id("barrier_veil"), new BlockEntityType<>(VeilBlockEntity::new, Set.of(BARRIER_VEIL)));
    /** Shared by every door block registered above. */
    public static final BlockEntityType<SelvitecDoorBlockEntity> DOOR_BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            SelvitecMaxMod.id("door"), new BlockEntityType<>(SelvitecDoorBlockEntity::new, Set.copyOf(BLOCKS)));

    /**
     * Never instantiated; everything here is static.
     */
    private SelvitecDoors() {
    }

    /**
     * Registers a component type that is saved through codec and synced to clients through stream,
     * under the mod's id for path. DOOR_FRAME, for instance, syncs its block state as a numeric id
     * from Block.BLOCK_STATE_REGISTRY.
     */
    private static <T> DataComponentType<T> component(String path, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> stream) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, SelvitecMaxMod.id(path),
                DataComponentType.<T>builder().persistent(codec).networkSynchronized(stream).build());
    }

    /**
     * Builds the block properties shared by door kinds. strength(hardness) sets hardness and
     * explosion resistance to the same value, noOcclusion keeps neighbouring faces drawn, and
     * POPPED makes a piston break the block into a drop. Iron-set kinds also need the correct
     * tool, so CELL_BARS at 5.0 needs one and PAPER_SCREEN_DOOR at 3.0 does not. Callers may then
     * override the push reaction, as bigDoor() and the shutter do.
     */
    private static BlockBehaviour.Properties properties(SelvitecDoorKind kind, float hardnessSeconds, MapColor mapColor, SoundType sound) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(kind.id()));
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().setId(blockKey)
                .mapColor(mapColor).strength(hardnessSeconds).sound(sound).noOcclusion().pushReaction(PushReaction.POPPED);
        return kind.blockSet() == BlockSetType.IRON ? properties.requiresCorrectToolForDrops() : properties;
    }

    /**
     * Registers a kind whose block is the plain SelvitecDoorBlock.
     */
    private static void door(SelvitecDoorKind kind, float hardnessSeconds, MapColor mapColor, SoundType sound) {
        register(kind, new SelvitecDoorBlock(kind, properties(kind, hardnessSeconds, mapColor, sound)));
    }

    /**
     * Registers the block and its item under the same id and appends both to BLOCKS and ITEMS. The
     * item is a DoubleHighBlockItem, the vanilla item class for two-block-tall doors.
     */
    private static void register(SelvitecDoorKind kind, SelvitecDoorBlock block) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(kind.id()));
        Block registered = Registry.register(BuiltInRegistries.BLOCK, blockKey, block);
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(kind.id()));
        Item item = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new DoubleHighBlockItem(registered, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        BLOCKS.add(registered);
        ITEMS.add(item);
    }

    /** A grand gate: a 3x3 pair hinged on its outer edges. */
    private static BigDoorKind gate(String id, DoorSound sound, BlockSetType set) {
        // The kind and the BigDoorKind share one id, so each gate's block and item register under
        // that single name.
        return new BigDoorKind(new SelvitecDoorKind(id, null, 15, RedstoneMode.STANDARD, sound, set, false),
                3, 3, BigDoorMovement.OUTER_HINGED_PAIR, id);
    }

    /** A framed door: a 4x5 carriage door. */
    private static BigDoorKind framed(String id) {
        // Unlike the gates, every framed door uses the GREAT_DOOR sound and shares "framed_door"
        // as the kind's extra string.
        return new BigDoorKind(new SelvitecDoorKind(id, null, 20, RedstoneMode.STANDARD, DoorSound.GREAT_DOOR,
                BlockSetType.OAK, false, "framed_door", false), 4, 5, BigDoorMovement.CARRIAGE, id);
    }

    /** Big doors cannot be moved by pistons. */
    private static void bigDoor(BigDoorKind big, float hardnessSeconds, MapColor mapColor, SoundType sound) {
        // Starting from properties() keeps the correct-tool requirement for iron big doors, and
        // POPPED is then replaced with IMMOVEABLE. The item is a plain BlockItem rather than a
        // DoubleHighBlockItem.
        BlockBehaviour.Properties properties = properties(big.base(), hardnessSeconds, mapColor, sound)
                .pushReaction(PushReaction.IMMOVEABLE);
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(big.id()));
        Block registered = Registry.register(BuiltInRegistries.BLOCK, blockKey, new BigDoorBlock(big, properties));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(big.id()));
        Item item = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(registered, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        BLOCKS.add(registered);
        ITEMS.add(item);
    }

    /**
     * Builds its own properties rather than using properties(). No push reaction is set, so the
     * default applies, and isValidSpawn returning false keeps mobs from spawning on a hatch.
     */
    private static void hatch(SelvitecDoorKind kind, float hardnessSeconds, MapColor mapColor, SoundType sound) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id(kind.id()));
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().setId(blockKey).mapColor(mapColor)
                .strength(hardnessSeconds).sound(sound).noOcclusion().isValidSpawn((state, level, pos, type) -> false);
        // The returned builder is dropped here, so this relies on the builder changing itself in
        // place.
        if (kind.blockSet() == BlockSetType.IRON) properties.requiresCorrectToolForDrops();
        Block registered = Registry.register(BuiltInRegistries.BLOCK, blockKey, new SelvitecHatchBlock(kind, properties));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(kind.id()));
        Item item = Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(registered, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        BLOCKS.add(registered);
        ITEMS.add(item);
    }

    /**
     * A read-only view, not a copy. It holds whatever was added during class initialisation.
     */
    public static List<Block> blocks() {
        return Collections.unmodifiableList(BLOCKS);
    }

    /**
     * A read-only view in registration order, starting with the door items.
     */
    public static List<Item> items() {
        return Collections.unmodifiableList(ITEMS);
    }

    // --- the crafted door and the doorwright bench ------------------------------------------------------------------------------

    public static final DataComponentType<CraftedDoorSpec> CRAFTED_DOOR_SPEC = component("crafted_door", CraftedDoorSpec.CODEC,
            CraftedDoorSpec.STREAM_CODEC);
    /**
     * Kept out of BLOCKS, so it gets its own block entity type below instead of DOOR_BLOCK_ENTITY.
     * Its item is not added to ITEMS either.
     */
    public static final Block CRAFTED_DOOR = Registry.register(BuiltInRegistries.BLOCK,
            ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("crafted_door")),
            new CraftedDoorBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("crafted_door")))
                    .mapColor(MapColor.WOOD).strength(3.0f).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.POPPED)));
    /** Starts out carrying the default door spec. */
    public static final Item CRAFTED_DOOR_ITEM = Registry.register(BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("crafted_door")),
            new CraftedDoorItem(CRAFTED_DOOR, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("crafted_door")))
                    .useBlockDescriptionPrefix().rarity(Rarity.RARE).component(CRAFTED_DOOR_SPEC, CraftedDoorSpec.DEFAULT)));
    /**
     * Needs the correct tool to drop; its item is the one appended to ITEMS just below.
     */
    public static final Block DOORWRIGHT_BENCH = Registry.register(BuiltInRegistries.BLOCK,
            ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("doorwright_bench")),
            new DoorwrightBenchBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, SelvitecMaxMod.id("doorwright_bench")))
                    .mapColor(MapColor.METAL).strength(3.0f).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Item DOORWRIGHT_BENCH_ITEM = Registry.register(BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("doorwright_bench")),
            new BlockItem(DOORWRIGHT_BENCH, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("doorwright_bench"))).useBlockDescriptionPrefix()));
    static {
        ITEMS.add(DOORWRIGHT_BENCH_ITEM);
    }
    /**
     * Each of these block entity types is valid only on its one block.
     */
    public static final BlockEntityType<CraftedDoorBlockEntity> CRAFTED_DOOR_BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            SelvitecMaxMod.id("crafted_door"), new BlockEntityType<>(CraftedDoorBlockEntity::new, Set.of(CRAFTED_DOOR)));
    public static final BlockEntityType<DoorwrightBenchBlockEntity> DOORWRIGHT_BENCH_BLOCK_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            SelvitecMaxMod.id("doorwright_bench"), new BlockEntityType<>(DoorwrightBenchBlockEntity::new, Set.of(DOORWRIGHT_BENCH)));
    /**
     * Built from DoorwrightBenchMenu's constructor and enabled under the vanilla feature flag set.
     */
    public static final MenuType<DoorwrightBenchMenu> DOORWRIGHT_BENCH_MENU = Registry.register(
            BuiltInRegistries.MENU, SelvitecMaxMod.id("doorwright_bench"),
            new MenuType<>(DoorwrightBenchMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Calling this static method forces the class to initialise first, so every registration above
     * has run before DoorNetwork.registerCommon() is reached.
     */
    public static void init() {
        DoorNetwork.registerCommon();
    }
}
