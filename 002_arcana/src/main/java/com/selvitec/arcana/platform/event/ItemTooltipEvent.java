/*
 * Exposes an item stack's tooltip lines, flags and context to listeners; changes are made by
 * editing the list returned from getToolTip, which is the caller's own list rather than a copy, so
 * edits reach the tooltip being built.
 */
package com.selvitec.arcana.platform.event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Fired when an item's tooltip is being built; lets listeners alter it. */
public class ItemTooltipEvent extends Event
{
    private ItemStack stack;
    private List<Component> toolTip;
    private TooltipFlag flags;
    private Item.TooltipContext context;

    /**
     * Delegates with a null context, so getContext returns null for events built through this
     * constructor and listeners reading it must handle that.
     */
    public ItemTooltipEvent(ItemStack stack, List<Component> toolTip, TooltipFlag flags)
    {
        this(stack, toolTip, flags, null);
    }

    public ItemTooltipEvent(ItemStack stack, List<Component> toolTip, TooltipFlag flags, Item.TooltipContext context)
    {
        this.stack = stack;
        this.toolTip = toolTip;
        this.flags = flags;
        this.context = context;
    }

    public Item.TooltipContext getContext()
    {
        return context;
    }

    public ItemStack getItemStack()
    {
        return stack;
    }

    public List<Component> getToolTip()
    {
        return toolTip;
    }

    public TooltipFlag getFlags()
    {
        return flags;
    }
}
