// Stand-in for Minecraft's DataComponents: the game's item component types.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;

import java.util.function.UnaryOperator;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            b -> b.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Damage and maximum damage accept any int here, negatives included; Minecraft's codecs reject
     * negative damage and a maximum below one.
     */
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
            b -> b.persistent(Unit.CODEC).networkSynchronized(net.minecraft.network.codec.StreamCodec.unit(Unit.INSTANCE)));
    /**
     * Only a save codec is given, so custom and item names have a null network codec here, whereas
     * Minecraft also syncs both to clients.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            b -> b.persistent(Component.CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
            b -> b.persistent(Component.CODEC));
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model",
            b -> b.persistent(Identifier.CODEC).networkSynchronized(Identifier.STREAM_CODEC));
    /**
     * A type built with no codec, as here and for the tool, food, equippable, container and trim
     * types below, is transient in this stub and has no network codec; Minecraft gives the types
     * named here both a save and a network codec.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            b -> b);
    public static final DataComponentType<UseCooldown> USE_COOLDOWN = register("use_cooldown",
            b -> b.persistent(UseCooldown.CODEC));

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
    /** Ticks an item burns as furnace fuel. */
    public static final DataComponentType<Integer> COOKING_FUEL = register("cooking_fuel",
            b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<net.minecraft.world.item.JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable",
            b -> b.persistent(net.minecraft.world.item.JukeboxPlayable.CODEC).networkSynchronized(net.minecraft.world.item.JukeboxPlayable.STREAM_CODEC));
    /** Enchantments on a stack: sent by their number in the enchantment registry; not saved here. */
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = register("enchantments",
            b -> b.networkSynchronized(net.minecraft.world.item.enchantment.ItemEnchantments.STREAM_CODEC));
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            b -> b.networkSynchronized(net.minecraft.world.item.enchantment.ItemEnchantments.STREAM_CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content",
            b -> b.persistent(net.minecraft.world.item.component.WrittenBookContent.CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.WritableBookContent> WRITABLE_BOOK_CONTENT = register("writable_book_content",
            b -> b.persistent(net.minecraft.world.item.component.WritableBookContent.CODEC));
    public static final DataComponentType<net.minecraft.world.item.component.BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", b -> b);
    public static final DataComponentType<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> BREAK_SOUND = register("break_sound", b -> b);
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = register("container", b -> b);
    public static final DataComponentType<net.minecraft.world.item.equipment.Equippable> EQUIPPABLE = register("equippable", b -> b);
    public static final DataComponentType<Unit> GLIDER = register("glider",
            b -> b.persistent(Unit.CODEC).networkSynchronized(net.minecraft.network.codec.StreamCodec.unit(Unit.INSTANCE)));
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = register("tool", b -> b);
    public static final DataComponentType<net.minecraft.world.item.component.Weapon> WEAPON = register("weapon", b -> b);
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = register("food", b -> b);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    public static final DataComponentType<net.minecraft.world.item.DyeColor> DYE = register("dye",
            b -> b.persistent(net.minecraft.world.item.DyeColor.CODEC));
    public static final DataComponentType<net.minecraft.world.level.block.entity.BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns",
            b -> b);

    public static final DataComponentType<net.minecraft.world.item.enchantment.Enchantable> ENCHANTABLE = register("enchantable",
            b -> b.persistent(net.minecraft.world.item.enchantment.Enchantable.CODEC));
    /** Which items repair the item; kept in memory only (the stand-in writes no tag references). */
    public static final DataComponentType<net.minecraft.world.item.enchantment.Repairable> REPAIRABLE = register("repairable",
            b -> b);
    public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = register("rarity",
            b -> b.persistent(net.minecraft.world.item.Rarity.CODEC));
    /** The damage a dropped item is not destroyed by (fire, for a fire-resistant item). */
    public static final DataComponentType<net.minecraft.tags.TagKey<net.minecraft.world.damagesource.DamageType>> DAMAGE_RESISTANT =
            register("damage_resistant", b -> b);
    public static final DataComponentType<net.minecraft.world.item.component.TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display",
            b -> b);
    public static final DataComponentType<net.minecraft.world.item.component.UseEffects> USE_EFFECTS = register("use_effects",
            b -> b);
    public static final DataComponentType<net.minecraft.world.item.component.SwingAnimation> ATTACK_ANIMATION = register("attack_animation",
            b -> b);
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = register("potion_contents",
            b -> b.persistent(net.minecraft.world.item.alchemy.PotionContents.CODEC));
    public static final DataComponentType<net.minecraft.world.level.saveddata.maps.MapId> MAP_ID = register("map_id",
            b -> b.persistent(net.minecraft.world.level.saveddata.maps.MapId.CODEC));
    public static final DataComponentType<net.minecraft.world.item.equipment.trim.ArmorTrim> TRIM = register("trim", b -> b);
}
