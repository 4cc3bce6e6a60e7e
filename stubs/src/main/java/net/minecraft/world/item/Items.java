// Stand-in for Minecraft's Items: the game's items that the mods name, as plain items unless noted.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.function.Function;

public final class Items {
    private Items() {
    }

    public static final Item BOOK = register("book");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", p -> new Item(p.stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", p -> new WrittenBookItem(p.stacksTo(16)));
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", p -> new Item(p.stacksTo(1)));
    public static final Item PAPER = register("paper");
    public static final Item MAP = register("map");
    public static final Item FILLED_MAP = register("filled_map");
    public static final Item GLASS_PANE = register("glass_pane");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item MILK_BUCKET = register("milk_bucket", p -> new Item(p.stacksTo(1)));
    public static final Item NETHER_WART = register("nether_wart");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    /**
     * Oak planks, the glass pane, the doors, the sunflower and the storage blocks are plain items
     * in this stub, so using one places no block, unlike the game, where they are block items.
     */
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item STICK = register("stick");
    public static final Item COAL = register("coal", p -> new Item(p.component(net.minecraft.core.component.DataComponents.COOKING_FUEL, 1600)));
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item IRON_INGOT = register("iron_ingot");
    /**
     * Beef, cooked beef, cooked chicken, the golden apple and the melon slice carry no food
     * component here, so none of them can be eaten, unlike in the game.
     */
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    /**
     * The swords here carry only durability, with none of the attack damage or speed the game's
     * swords have.
     */
    public static final Item IRON_SWORD = register("iron_sword", p -> new Item(p.durability(250)));
    public static final Item FLOWER_BANNER_PATTERN = register("flower_banner_pattern", p -> new Item(p.stacksTo(1)));
    public static final Item MUSIC_DISC_CAT = register("music_disc_cat", p -> new Item(p.stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(Identifier.withDefaultNamespace("cat")))));

    /** The empty stack's item, registered as minecraft:air. */
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM,
            ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("air")), ItemStack.EMPTY.getItem());
    public static final Item ARROW = register("arrow");
    public static final Item EMERALD = register("emerald");
    /**
     * The ender pearl, firework rocket and name tag are plain items here, without the throwing,
     * launching or naming that the game's item classes give them on use.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", p -> new Item(p.stacksTo(16)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item RABBIT_FOOT = register("rabbit_foot");
    public static final Item ROTTEN_FLESH = register("rotten_flesh");
    public static final Item SHIELD = register("shield", p -> new ShieldItem(p.durability(336)));
    public static final Item ELYTRA = register("elytra", p -> new Item(p.durability(432).component(net.minecraft.core.component.DataComponents.GLIDER, net.minecraft.util.Unit.INSTANCE)));
    public static final Item BUCKET = register("bucket", p -> new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, p.stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(net.minecraft.world.level.material.Fluids.WATER, p.stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(net.minecraft.world.level.material.Fluids.LAVA, p.stacksTo(1)));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", p -> new Item(p.durability(59)));

    private static Item register(String name) {
        return register(name, Item::new);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
    }
    public static final DyedItemFamily DYE = new DyedItemFamily(color -> register(color.getSerializedName() + "_dye",
            p -> new Item(p.component(net.minecraft.core.component.DataComponents.DYE, color))));

    public static final Item BONE = register("bone");
    public static final Item COOKED_CHICKEN = register("cooked_chicken");
    public static final Item DIAMOND_SWORD = register("diamond_sword", p -> new Item(p.durability(1561)));
    public static final Item GOLDEN_SWORD = register("golden_sword", p -> new Item(p.durability(32)));
    public static final Item STONE_SWORD = register("stone_sword", p -> new Item(p.durability(131)));
    public static final Item DIAMOND = register("diamond");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", p -> new Item(p.durability(64)));
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GOLD_BLOCK = register("gold_block");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    // Items that the mods' recipes name.
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item QUARTZ = register("quartz");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item QUARTZ_BLOCK = register("quartz_block");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_BLOCK = register("redstone_block", p -> new BlockItem(net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK, p));
    public static final Item LAPIS_BLOCK = register("lapis_block");
    public static final Item BAMBOO = register("bamboo");
    public static final Item BARRIER = register("barrier");
    public static final Item ITEM_FRAME = register("item_frame");
    public static final Item OAK_DOOR = register("oak_door");
    public static final Item SPRUCE_DOOR = register("spruce_door");
    public static final Item MELON_SLICE = register("melon_slice");
    public static final Item SUNFLOWER = register("sunflower");
    public static final Item TNT_MINECART = register("tnt_minecart", p -> new Item(p.stacksTo(1)));
    public static final Item MUSIC_DISC_13 = register("music_disc_13", p -> new Item(p.stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(Identifier.withDefaultNamespace("13")))));

    // The game's own item tags for the items above, which data tags of the same name add to.
    static {
        BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.BOOKSHELF_BOOKS, java.util.List.of(BOOK.builtInRegistryHolder(),
                WRITTEN_BOOK.builtInRegistryHolder(), ENCHANTED_BOOK.builtInRegistryHolder(), KNOWLEDGE_BOOK.builtInRegistryHolder()));
        // Only iron ingots are bound to the beacon payment tag here, although emeralds, diamonds
        // and gold ingots are registered above; in the game, all of those and netherite ingots
        // count.
        BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.BEACON_PAYMENT_ITEMS, java.util.List.of(IRON_INGOT.builtInRegistryHolder()));
        BuiltInRegistries.ITEM.bindTag(net.minecraft.tags.ItemTags.SWORDS, java.util.List.of(IRON_SWORD.builtInRegistryHolder(),
                DIAMOND_SWORD.builtInRegistryHolder(), GOLDEN_SWORD.builtInRegistryHolder(), STONE_SWORD.builtInRegistryHolder()));
    }
}
