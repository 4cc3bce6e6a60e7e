package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.resource.Resource;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Item identity (item plus component patch) over a Fabric ItemVariant; equality and hashing follow
 * the variant, and amounts are not part of it.
 */
public final class ItemResource implements Resource {
    /**
     * Blank variant, for which isEmpty() is true.
     */
    public static final ItemResource EMPTY = new ItemResource(ItemVariant.blank());

    private final ItemVariant variant;

    private ItemResource(ItemVariant variant) {
        this.variant = variant;
    }

    /** An identity resource for {@code item}, carrying no component data. */
    public static ItemResource of(ItemLike item) {
        return new ItemResource(ItemVariant.of(item));
    }

    /** An identity resource for {@code stack}, capturing its component data. */
    public static ItemResource of(ItemStack stack) {
        return new ItemResource(ItemVariant.of(stack));
    }

    /** Wraps an existing {@link ItemVariant} without copying. */
    public static ItemResource ofVariant(ItemVariant variant) {
        return new ItemResource(variant);
    }

    public ItemVariant variant() {
        return this.variant;
    }

    public boolean isEmpty() {
        return this.variant.isBlank();
    }

    public Item getItem() {
        return this.variant.getItem();
    }

    /** The registry holder for this item, for tag and holder-set matching. */
    public Holder<Item> typeHolder() {
        return this.getItem().builtInRegistryHolder();
    }

    public DataComponentPatch getComponentsPatch() {
        return this.variant().getComponentsPatch();
    }

    /** Materializes a fresh stack of {@code count} from this identity. */
    public ItemStack toStack(int count) {
        // toStack() gives a new stack, so setting its count leaves this resource unchanged.
        ItemStack stack = this.toStack();

        stack.setCount(count);
        return stack;
    }

    /** Whether {@code predicate} accepts a stack of this resource's identity. */
    public boolean test(Predicate<ItemStack> predicate) {
        // The predicate sees a stack of count 1, so count-based checks always see 1.
        return predicate.test(this.toStack());
    }

    /** Materializes a stack of count 1. */
    public ItemStack toStack() {
        return this.variant.toStack();
    }

    @Override
    public boolean equals(Object object) {
        // Equal when item and components match, regardless of the amounts in play.
        return object instanceof ItemResource other && this.variant.equals(other.variant);
    }

    @Override
    public int hashCode() {
        return this.variant.hashCode();
    }
}
