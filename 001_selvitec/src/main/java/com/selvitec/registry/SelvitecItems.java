/*
 * Registers the mod's items in the game's item registry as static fields, then registers a
 * creative tab that lists them. Each item goes through register, which builds the registry key,
 * sets that id on fresh properties and passes them to a factory that finishes the properties and
 * builds the item. Block items wrap blocks from SelvitecBlocks, and the armour helpers add an
 * ArmorMaterial's attributes plus an equippable component. Static fields run in textual order, so
 * any field read by a later initialiser, such as WYRM_FANG for FANG_DAGGER, the equipment asset
 * keys or the moon paws for MOON_PAWS, must be declared above its reader.
 */
package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.item.BladeItems;
import com.selvitec.blade.item.BladeMaterials;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.item.StandItems;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.cliffwyrm.FangDaggerItem;
import com.selvitec.creature.cliffwyrm.WyrmFangItem;
import com.selvitec.creature.colossus.ColossusGreataxeItem;
import com.selvitec.creature.colossus.ColossusHelmItem;
import com.selvitec.creature.cragling.CraglingRodItem;
import com.selvitec.creature.duskprowler.MoonPaw;
import com.selvitec.creature.duskprowler.MoonPawItem;
import com.selvitec.creature.gemback.CapturedGembackItem;
import com.selvitec.creature.masked.SunmaskMaskItem;
import com.selvitec.creature.rimefang.RimeCrystalItem;
import com.selvitec.creature.snaremaw.SnaremawSeedItem;
import com.selvitec.creature.stoneshaper.QuarryGauntletItem;
import com.selvitec.creature.stoneshaper.StoneshaperArmorItem;
import com.selvitec.creature.stoneshaper.StoneshaperStaffItem;
import com.selvitec.creature.structure.monastery.gong.MonasteryGongs;
import com.selvitec.creature.structure.monastery.sand.MonasterySand;
import com.selvitec.door.SelvitecDoors;
import com.selvitec.magic.MagicItem;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

/**
 * All items register while the class initialises, so the first call to init forces every
 * registration above before the tab is registered.
 */
public final class SelvitecItems {
    /**
     * Registry key of the mod's creative tab, under the id "selvitec"; init registers the tab
     * under this key.
     */
    public static final ResourceKey<CreativeModeTab> TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, SelvitecMaxMod.id("selvitec"));

    /**
     * This must stay above the Stoneshaper armour fields, because stoneshaperArmour reads it while
     * those fields initialise and it would still be null if declared below them.
     */
    public static final ResourceKey<EquipmentAsset> STONESHAPER_EQUIPMENT =
            ResourceKey.create(EquipmentAssets.ROOT_ID, SelvitecMaxMod.id("stoneshaper"));

    /** Casting item for the stellar remote skill set. */
    public static final Item STELLAR_REMOTE = register("stellar_remote",
            settings -> new MagicItem(SelvitecSkills.STELLAR_REMOTE,
                    settings.stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Reading a SelvitecBlocks field here triggers that class's initialisation first if it has not
     * already run, so each block exists before its item wraps it.
     */
    public static final Item STAR_CORE = block("star_core", SelvitecBlocks.STAR_CORE);
    /**
     * Each block item uses the same path as its block. useBlockDescriptionPrefix makes the item
     * take the block's description key, so one translation names both.
     */
    public static final Item GUNGNIR_HULL = block("gungnir_hull", SelvitecBlocks.GUNGNIR_HULL);
    public static final Item GRAVITIA_SPACE_BLOCK = block("gravitia_space_block", SelvitecBlocks.GRAVITIA_SPACE_BLOCK);
    public static final Item GUNGNIR_SEAM = block("gungnir_seam", SelvitecBlocks.GUNGNIR_SEAM);
    public static final Item STAR_TRACE = block("star_trace", SelvitecBlocks.STAR_TRACE);
    public static final Item TESSERACT_LATTICE = block("tesseract_lattice", SelvitecBlocks.TESSERACT_LATTICE);

    /** The Snaremaw's seed (see {@link SnaremawSeedItem}). */
    public static final Item SNAREMAW_SEED = register("snaremaw_seed", SnaremawSeedItem::new);

    /** A captured gemback, carried as a single item. */
    public static final Item CAPTURED_GEMBACK = register("captured_gemback",
            settings -> new CapturedGembackItem(settings.stacksTo(1)));
    /**
     * This is the placeable gemback block item, separate from CAPTURED_GEMBACK above, which is its
     * own item class.
     */
    public static final Item GEMBACK = block("gemback", SelvitecBlocks.GEMBACK);
    public static final Item SCORED_LOG = block("scored_log", SelvitecBlocks.SCORED_LOG);

    /** The Colossus's weapon (see {@link ColossusGreataxeItem}). */
    public static final Item COLOSSUS_GREATAXE = register("colossus_greataxe", settings ->
            new ColossusGreataxeItem(settings
                    .axe(ToolMaterial.IRON, 6.0f, -3.1f)
                    .rarity(Rarity.UNCOMMON)
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                    .component(DataComponents.TOOLTIP_DISPLAY,
                            TooltipDisplay.DEFAULT.withHidden(DataComponents.UNBREAKABLE, true))));

    /** The Colossus's helm (see {@link ColossusHelmItem}). */
    public static final Item COLOSSUS_HELM = register("colossus_helm", settings ->
            new ColossusHelmItem(settings
                    .stacksTo(1)
                    .attributes(colossusHelmMaterial().createAttributes(ArmorType.HELMET))
                    .enchantable(9)
                    .component(DataComponents.EQUIPPABLE,
                            Equippable.builder(EquipmentSlot.HEAD)
                                    .setEquipSound(SoundEvents.ARMOR_EQUIP_IRON)
                                    .build())
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                    .component(DataComponents.TOOLTIP_DISPLAY,
                            TooltipDisplay.DEFAULT.withHidden(DataComponents.UNBREAKABLE, true))
                    .rarity(Rarity.UNCOMMON)));

    /** The Rimefang's crystal (see {@link RimeCrystalItem}). */
    public static final Item RIME_CRYSTAL = register("rime_crystal", settings ->
            new RimeCrystalItem(settings.durability(600).rarity(Rarity.RARE)));

    /** The Cliffwyrm's fang (see {@link WyrmFangItem}). */
    public static final Item WYRM_FANG =
            register("wyrm_fang", WyrmFangItem::new);

    /** The fang blade (see {@link FangDaggerItem}); repairs with fangs. */
    public static final Item FANG_DAGGER = register("fang_dagger", settings ->
            new FangDaggerItem(settings
                    .tool(ToolMaterial.STONE, BlockTags.MINEABLE_WITH_HOE, 1.0f, -2.0f, 0.0f)
                    .repairable(WYRM_FANG)));

    // The Duskprowler's drops - one per moon phase.
    public static final Item FULL_MOON_PAW = moonPaw(MoonPaw.FULL);
    /**
     * moonPaw registers each phase under "<phase id>_moon_paw", so every MoonPaw value needs a
     * distinct id or registration collides.
     */
    public static final Item GIBBOUS_MOON_PAW = moonPaw(MoonPaw.GIBBOUS);
    public static final Item HALF_MOON_PAW = moonPaw(MoonPaw.HALF);
    public static final Item CRESCENT_MOON_PAW = moonPaw(MoonPaw.CRESCENT);
    public static final Item NEW_MOON_PAW = moonPaw(MoonPaw.NEW);

    /** The set, in moon order (full to new). */
    public static final List<Item> MOON_PAWS = List.of(
            FULL_MOON_PAW, GIBBOUS_MOON_PAW, HALF_MOON_PAW, CRESCENT_MOON_PAW, NEW_MOON_PAW);

    /** The Cragling's rod (see {@link CraglingRodItem}). */
    public static final Item CRAGLING_ROD =
            register("cragling_rod", CraglingRodItem::new);

    /** The Stoneshaper staff (see {@link StoneshaperStaffItem}). */
    public static final Item STONESHAPER_STAFF =
            register("stoneshaper_staff", settings -> new StoneshaperStaffItem(
                    settings.durability(200).rarity(Rarity.RARE)));

    /** The Stoneshaper's gauntlet (see {@link QuarryGauntletItem}). */
    public static final Item QUARRY_GAUNTLET =
            register("quarry_gauntlet", settings -> new QuarryGauntletItem(
                    settings.durability(400).rarity(Rarity.RARE)));

    /**
     * The Stoneshaper's armour - beads, robe, belt and sandals (see
     * {@link StoneshaperArmorItem}).
     */
    public static final Item STONESHAPER_BEADS = register("stoneshaper_beads", settings ->
            new StoneshaperArmorItem(stoneshaperArmour(settings,
                    ArmorType.HELMET, EquipmentSlot.HEAD, 11)));

    /**
     * The robe's durability is 33 × 16 = 528 through stoneshaperArmour.
     */
    public static final Item STONESHAPER_ROBE = register("stoneshaper_robe", settings ->
            new StoneshaperArmorItem(stoneshaperArmour(settings,
                    ArmorType.CHESTPLATE, EquipmentSlot.CHEST, 16)));

    /**
     * The belt's durability is 33 × 15 = 495.
     */
    public static final Item STONESHAPER_BELT = register("stoneshaper_belt", settings ->
            new StoneshaperArmorItem(stoneshaperArmour(settings,
                    ArmorType.LEGGINGS, EquipmentSlot.LEGS, 15)));

    /**
     * The sandals' durability is 33 × 13 = 429; the beads above get 33 × 11 = 363.
     */
    public static final Item STONESHAPER_SANDALS = register("stoneshaper_sandals", settings ->
            new StoneshaperArmorItem(stoneshaperArmour(settings,
                    ArmorType.BOOTS, EquipmentSlot.FEET, 13)));

    /**
     * settings.spawnEgg binds the egg to the entity type, so reading SelvitecCreatures here
     * initialises that class if it has not run yet.
     */
    public static final Item STONESHAPER_SPAWN_EGG =
            register("stoneshaper_spawn_egg", settings -> new SpawnEggItem(
                    settings.spawnEgg(SelvitecCreatures.STONESHAPER)));

    /**
     * This must be declared above the six sunmask fields, because sunmaskArmour reads it while
     * each of them initialises.
     */
    public static final ResourceKey<EquipmentAsset> SUNMASK_EQUIPMENT =
            ResourceKey.create(EquipmentAssets.ROOT_ID, SelvitecMaxMod.id("sunmask"));

    // The Sunmask faces, one item per mask.
    public static final Item SUNMASK_OF_FURY = sunmask("sunmask_of_fury");
    public static final Item SUNMASK_OF_FEAR = sunmask("sunmask_of_fear");
    public static final Item SUNMASK_OF_RAGE = sunmask("sunmask_of_rage");
    public static final Item SUNMASK_OF_BLISS = sunmask("sunmask_of_bliss");
    public static final Item SUNMASK_OF_MISERY = sunmask("sunmask_of_misery");
    public static final Item SUNMASK_OF_FAITH = sunmask("sunmask_of_faith");

    /**
     * A plain Item with only the default properties and the id, so it has no custom behaviour of
     * its own.
     */
    public static final Item SOLAR_COUNTENANCE =
            register("solar_countenance", Item::new);

    /**
     * Each of these four eggs binds to a different SelvitecCreatures entity type in the same way
     * as the Stoneshaper egg.
     */
    public static final Item SUN_CHIEFTAIN_SPAWN_EGG =
            register("sun_chieftain_spawn_egg", settings -> new SpawnEggItem(
                    settings.spawnEgg(SelvitecCreatures.SUN_CHIEFTAIN)));

    public static final Item SUNMASK_SPAWN_EGG =
            register("sunmask_spawn_egg", settings -> new SpawnEggItem(
                    settings.spawnEgg(SelvitecCreatures.SUNMASK)));

    public static final Item SUNMASK_RAIDER_SPAWN_EGG =
            register("sunmask_raider_spawn_egg", settings -> new SpawnEggItem(
                    settings.spawnEgg(SelvitecCreatures.SUNMASK_RAIDER)));

    public static final Item SUNMASK_SEER_SPAWN_EGG =
            register("sunmask_seer_spawn_egg", settings -> new SpawnEggItem(
                    settings.spawnEgg(SelvitecCreatures.SUNMASK_SEER)));

    /**
     * Shared builder for the six mask items; they differ only in registry id, and each one gets
     * the same properties and equipment asset.
     */
    private static Item sunmask(String id) {
        return register(id, settings -> new SunmaskMaskItem(sunmaskArmour(settings)));
    }

    /** A mask: a single head-worn stack with 55 durability. */
    private static Item.Properties sunmaskArmour(Item.Properties settings) {
        // The explicit durability of 55 sets the stack's durability directly instead of deriving
        // it from the material's base value of 5.
        return settings
                .stacksTo(1)
                .durability(55)
                .enchantable(15)
                .attributes(sunmaskArmorMaterial().createAttributes(ArmorType.HELMET))
                .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD)
                        .setAsset(SUNMASK_EQUIPMENT)
                        .setEquipSound(SoundEvents.ARMOR_EQUIP_LEATHER)
                        .build());
    }

    /**
     * A new material is built on each call. Only the HELMET defence entry (1) is filled, which is
     * enough because sunmaskArmour only asks for helmet attributes. The arguments are base
     * durability 5, enchantability 15, toughness 0 and knockback resistance 0, plus the repair tag
     * "repairs_sunmask".
     */
    private static ArmorMaterial sunmaskArmorMaterial() {
        EnumMap<ArmorType, Integer> defense = new EnumMap<>(ArmorType.class);
        defense.put(ArmorType.HELMET, 1);
        return new ArmorMaterial(5, defense, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0f, 0.0f,
                TagKey.create(Registries.ITEM, SelvitecMaxMod.id("repairs_sunmask")),
                SUNMASK_EQUIPMENT);
    }

    /**
     * The lambda captures phase, so each paw item is built with its own MoonPaw value.
     */
    private static Item moonPaw(MoonPaw phase) {
        return register(phase.id() + "_moon_paw",
                settings -> new MoonPawItem(phase, settings));
    }

    /** A suit piece's properties; durability is 33 times the piece's multiplier. */
    private static Item.Properties stoneshaperArmour(Item.Properties settings, ArmorType type,
            EquipmentSlot slot, int durabilityMultiplier) {
        // The durability set here replaces the one the material would give, so the multiplier
        // passed by each field sets the piece's durability. For example, a multiplier of 16 gives
        // 528.
        return settings
                .stacksTo(1)
                .durability(33 * durabilityMultiplier)
                .rarity(Rarity.UNCOMMON)
                .enchantable(9)
                .attributes(stoneshaperArmorMaterial().createAttributes(type))
                .component(DataComponents.EQUIPPABLE, Equippable.builder(slot)
                        .setAsset(STONESHAPER_EQUIPMENT)
                        .setEquipSound(SoundEvents.ARMOR_EQUIP_IRON)
                        .build());
    }

    /**
     * Defence is 2 for the head, 7 for the chest, 6 for the legs and 2 for the feet, with
     * toughness 1.0. Every ArmorType used by the four Stoneshaper pieces has an entry, so
     * createAttributes finds a value for each piece.
     */
    private static ArmorMaterial stoneshaperArmorMaterial() {
        EnumMap<ArmorType, Integer> defense = new EnumMap<>(ArmorType.class);
        defense.put(ArmorType.HELMET, 2);
        defense.put(ArmorType.CHESTPLATE, 7);
        defense.put(ArmorType.LEGGINGS, 6);
        defense.put(ArmorType.BOOTS, 2);
        return new ArmorMaterial(33, defense, 9, SoundEvents.ARMOR_EQUIP_IRON, 1.0f, 0.0f,
                TagKey.create(Registries.ITEM, SelvitecMaxMod.id("repairs_stoneshaper_armor")),
                STONESHAPER_EQUIPMENT);
    }

    /**
     * Only the HELMET entry (2) is set, with knockback resistance 0.1. The helm only reads
     * attributes from this material; its Equippable component is built separately without
     * setAsset.
     */
    private static ArmorMaterial colossusHelmMaterial() {
        EnumMap<ArmorType, Integer> defence = new EnumMap<>(ArmorType.class);
        defence.put(ArmorType.HELMET, 2);
        return new ArmorMaterial(15, defence, 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0f, 0.1f,
                ItemTags.REPAIRS_IRON_ARMOR, EquipmentAssets.IRON);
    }

    /**
     * The private constructor blocks instances, since everything here is static.
     */
    private SelvitecItems() {}

    /** Registers an item with its id pre-set on the properties. */
    private static Item register(String path, Function<Item.Properties, Item> factory) {
        // The key is made before the properties so that setId can put it on them; the factory
        // therefore always receives properties that already carry the item's id.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(path));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
    }

    /**
     * Wraps an already built Block in a BlockItem registered under the given path.
     */
    private static Item block(String path, Block block) {
        return register(path, settings -> new BlockItem(block, settings.useBlockDescriptionPrefix()));
    }

    /**
     * Registers the tab. The displayItems lambda only runs when the game builds the tab's
     * contents, and by then every field above is initialised.
     */
    public static void init() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB,
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.selvitec"))
                        .icon(() -> new ItemStack(STELLAR_REMOTE))
                        .displayItems((features, entries) -> {
                            // The order of these calls is the order the items appear in the tab.
                            entries.accept(STELLAR_REMOTE);
                            entries.accept(STAR_CORE);
                            entries.accept(GUNGNIR_HULL);
                            entries.accept(GUNGNIR_SEAM);
                            entries.accept(STAR_TRACE);
                            entries.accept(TESSERACT_LATTICE);
                            entries.accept(GRAVITIA_SPACE_BLOCK);
                            entries.accept(BladeItems.SELVITEC_BLADE);
                            // Materials and stands are added in whatever order their all() methods
                            // return them.
                            for (Item material : BladeMaterials.all()) entries.accept(material);
                            for (Item stand : StandItems.all()) entries.accept(stand);
                            // Named blades are added as full stacks, built from the registry
                            // lookups in features.holders(), rather than as bare items.
                            entries.acceptAll(NamedBlades.creativeStacks(features.holders()));
                            for (Item door : SelvitecDoors.items()) entries.accept(door);
                            // The crafted door item is added on its own, right after the doors
                            // returned by items().
                            entries.accept(SelvitecDoors.CRAFTED_DOOR_ITEM);
                            entries.accept(SNAREMAW_SEED);
                            entries.accept(CAPTURED_GEMBACK);
                            entries.accept(GEMBACK);
                            entries.accept(SCORED_LOG);
                            entries.accept(COLOSSUS_GREATAXE);
                            entries.accept(COLOSSUS_HELM);
                            entries.accept(RIME_CRYSTAL);
                            entries.accept(WYRM_FANG);
                            entries.accept(FANG_DAGGER);
                            // MOON_PAWS keeps moon order, so the paws appear from full to new.
                            for (Item paw : MOON_PAWS) entries.accept(paw);
                            entries.accept(CRAGLING_ROD);
                            entries.accept(STONESHAPER_STAFF);
                            entries.accept(QUARRY_GAUNTLET);
                            entries.accept(STONESHAPER_BEADS);
                            entries.accept(STONESHAPER_ROBE);
                            entries.accept(STONESHAPER_BELT);
                            entries.accept(STONESHAPER_SANDALS);
                            entries.accept(STONESHAPER_SPAWN_EGG);
                            entries.accept(SUNMASK_OF_FURY);
                            entries.accept(SUNMASK_OF_FEAR);
                            entries.accept(SUNMASK_OF_RAGE);
                            entries.accept(SUNMASK_OF_BLISS);
                            entries.accept(SUNMASK_OF_MISERY);
                            entries.accept(SUNMASK_OF_FAITH);
                            entries.accept(SUNMASK_SPAWN_EGG);
                            entries.accept(SUNMASK_RAIDER_SPAWN_EGG);
                            entries.accept(SUNMASK_SEER_SPAWN_EGG);
                            entries.accept(SUN_CHIEFTAIN_SPAWN_EGG);
                            entries.accept(SOLAR_COUNTENANCE);
                            entries.accept(MonasteryGongs.GONG_ITEM);
                            entries.accept(MonasterySand.RAKED_SAND_ITEM);
                            entries.accept(MonasterySand.RED_RAKED_SAND_ITEM);
                            // Items owned by the monastery classes close the list; they are
                            // registered in those classes, not in this one.
                            entries.accept(MonasterySand.SAND_RAKE);
                        })
                        .build());
    }
}
