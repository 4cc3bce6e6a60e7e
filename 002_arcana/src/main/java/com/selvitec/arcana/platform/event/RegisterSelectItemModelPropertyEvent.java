/*
 * Records identifiers with select item model property types. Entries are appended in call order
 * and read back through getEntries.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.resources.Identifier;

public class RegisterSelectItemModelPropertyEvent extends Event {
    public record Entry(Identifier id, SelectItemModelProperty.Type<?, ?> type) {}
    private final List<Entry> entries = new ArrayList<>();
    /**
     * No deduplication is done, so registering the same id twice stores two entries.
     */
    public void register(Identifier id, SelectItemModelProperty.Type<?, ?> type) { entries.add(new Entry(id, type)); }
    public List<Entry> getEntries() { return entries; }
}
