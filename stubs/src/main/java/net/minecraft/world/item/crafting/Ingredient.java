// Stand-in for Minecraft's Ingredient: the items that may stand in one place of a recipe, given by ids, a tag or a list.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    /**
     * Any list is accepted here, even an empty one, while the game refuses to build an ingredient
     * with no items.
     */
    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.asItem());
        return new Ingredient(list);
    }

    public static Ingredient of(TagKey<Item> tag) {
        List<Item> list = new ArrayList<>();
        BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(holder -> list.add(holder.value()));
        return new Ingredient(list);
    }

    /** One entry of an ingredient's JSON: an item id, or a tag as "#id". */
    private static DataResult<List<Item>> entry(String text) {
        // A tag is expanded to its items at once, so encoding writes those item ids back where the
        // game writes the "#" tag again.
        if (text.startsWith("#")) {
            List<Item> list = new ArrayList<>();
            BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, Identifier.parse(text.substring(1))))
                    .forEach(holder -> list.add(holder.value()));
            return DataResult.success(list);
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(text));
        return item == null ? DataResult.error(() -> "Unknown item " + text) : DataResult.success(List.of(item));
    }

    private static final Codec<Ingredient> SINGLE = Codec.STRING.comapFlatMap(
            text -> entry(text).map(Ingredient::new),
            ingredient -> BuiltInRegistries.ITEM.getKey(ingredient.items.get(0)).toString());

    /** A single id or tag, or a list of ids. */
    public static final Codec<Ingredient> CODEC = Codec.either(SINGLE, SINGLE.listOf()).xmap(
            either -> either.map(i -> i, list -> {
                List<Item> all = new ArrayList<>();
                for (Ingredient i : list) all.addAll(i.items);
                return new Ingredient(all);
            }),
            ingredient -> ingredient.items.size() == 1 ? com.mojang.datafixers.util.Either.left(ingredient)
                    : com.mojang.datafixers.util.Either.right(ingredient.items.stream().map(Ingredient::of).toList()));

    /** The item ids, as the game sends an ingredient's contents. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = Identifier.STREAM_CODEC
            .apply(ByteBufCodecs.list())
            .map(ids -> new Ingredient(ids.stream().map(BuiltInRegistries.ITEM::getValue).toList()),
                    ingredient -> ingredient.items.stream().map(BuiltInRegistries.ITEM::getKey).toList())
            .cast();

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        for (Item item : items) if (stack.is(item)) return true;
        return false;
    }

    public List<Holder<Item>> items() {
        return items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder).toList();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient that && items.equals(that.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
