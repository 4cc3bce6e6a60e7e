package com.selvitec.arcana.platform.transfer.item;

import com.selvitec.arcana.platform.transfer.IndexModifier;
import com.selvitec.arcana.platform.transfer.ResourceHandler;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A menu slot over one index of a {@link ResourceHandler} instead of a container. Menus change the
 * stack that {@link #getItem()} returned and then call {@link #setChanged()}, so that stack is kept
 * and written back through the modifier.
 */
public class ResourceHandlerSlot extends Slot {
    private final ResourceHandler<ItemResource> handler;
    private final IndexModifier<ItemResource> modifier;
    private final int index;
    /** The stack last handed out or set, which setChanged writes back. */
    private ItemStack current;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, IndexModifier<ItemResource> modifier, int index, int x, int y) {
        // The slot never touches this container: every read and write goes to the handler.
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.modifier = modifier;
        this.index = index;
    }

    @Override
    public ItemStack getItem() {
        current = ItemUtil.getStack(handler, index);
        return current;
    }

    @Override
    public void set(ItemStack stack) {
        current = stack;
        setChanged();
    }

    @Override
    public void setChanged() {
        if (current != null) {
            modifier.set(index, ItemResource.of(current), current.getCount());
        }
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack taken = getItem().split(amount);
        setChanged();
        return taken;
    }

    @Override
    public int getMaxStackSize() {
        return handler.getCapacityAsInt(index);
    }
}
