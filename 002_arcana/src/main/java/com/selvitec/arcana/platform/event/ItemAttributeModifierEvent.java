package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Collects the default attribute modifiers for an item stack, allowing listeners to add, replace or
 * remove them.
 */
public class ItemAttributeModifierEvent extends Event
{
    private final ItemStack stack;
    private final List<ItemAttributeModifiers.Entry> entries;
    /**
     * Set only by calls that changed the list; replaceModifier always counts because it always
     * adds.
     */
    private boolean changed;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults)
    {
        this.stack = stack;
        // Copied, so listener edits never touch the defaults object.
        this.entries = new ArrayList<>(defaults.modifiers());
    }

    public ItemStack getItemStack()
    {
        return stack;
    }

    public List<ItemAttributeModifiers.Entry> getModifiers()
    {
        // Returns a snapshot; edits must go through add, replace or remove so that changed stays
        // accurate.
        return List.copyOf(entries);
    }

    /** Adds a modifier unless one with the same modifier ID already exists for the same attribute. @return true if added. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot)
    {
        for (ItemAttributeModifiers.Entry entry : entries)
        {
            // A match is attribute plus modifier id; the slot is not compared, so the same id in
            // another slot still blocks the add.
            if (entry.matches(attribute, modifier.id()))
            {
                return false;
            }
        }
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        changed = true;
        return true;
    }

    /** Adds a modifier, first removing any existing modifier with the same ID on the same attribute. */
    public void replaceModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot)
    {
        // Removes every match and then appends, so the replacement moves to the end of the list.
        entries.removeIf(entry -> entry.matches(attribute, modifier.id()));
        entries.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
        changed = true;
    }

    public boolean removeModifier(Holder<Attribute> attribute, Identifier id)
    {
        boolean removed = entries.removeIf(entry -> entry.matches(attribute, id));
        // Uses |= so a removal that finds nothing cannot clear an earlier change.
        changed |= removed;
        return removed;
    }

    public boolean changed()
    {
        return changed;
    }

    public ItemAttributeModifiers build()
    {
        // Built from a copy, so later edits to this event do not affect the result.
        return new ItemAttributeModifiers(List.copyOf(entries));
    }
}
