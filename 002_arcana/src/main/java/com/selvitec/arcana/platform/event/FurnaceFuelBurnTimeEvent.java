/*
 * Lets listeners change a fuel stack's burn time; the poster passes the starting value and reads
 * getBurnTime back after posting to get the final one.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.world.item.ItemStack;

/** Lets listeners change a fuel item's burn time. */
public class FurnaceFuelBurnTimeEvent extends Event
{
    private ItemStack stack;
    /**
     * Any int is accepted here, including zero or negative.
     */
    private int burnTime;

    public FurnaceFuelBurnTimeEvent(ItemStack stack, int burnTime)
    {
        this.stack = stack;
        this.burnTime = burnTime;
    }

    public ItemStack getItemStack()
    {
        return stack;
    }

    public int getBurnTime()
    {
        return burnTime;
    }

    public void setBurnTime(int burnTime)
    {
        this.burnTime = burnTime;
    }
}
