// Stand-in for Fabric's ItemVariant: an item with its component changes, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(null, DataComponentPatch.EMPTY);

    private final Item item;
    private final DataComponentPatch components;

    private ItemVariant(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(ItemLike item) {
        // A null item gives blank here, where Fabric's version fails on it.
        return item == null ? BLANK : of(item.asItem(), DataComponentPatch.EMPTY);
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : of(stack.getItem(), stack.getComponentsPatch());
    }

    /**
     * Null components are kept as given here, where Fabric rejects them.
     */
    public static ItemVariant of(Item item, DataComponentPatch components) {
        return item == null || item == Items.AIR ? BLANK : new ItemVariant(item, components);
    }

    public boolean isBlank() {
        return item == null;
    }

    public Item getItem() {
        return item == null ? Items.AIR : item;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    public boolean matches(ItemStack stack) {
        return isBlank() ? stack.isEmpty() : !stack.isEmpty() && stack.getItem() == item && stack.getComponentsPatch().equals(components);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        if (isBlank()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant v && v.item == item && v.components.equals(components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }
}
