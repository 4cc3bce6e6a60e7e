/*
 * Records identifiers together with codecs for numeric range-select item model properties. The
 * list fills in call order and is handed out as is by getEntries.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;

public class RegisterRangeSelectItemModelPropertyEvent extends Event {
    public record Entry(Identifier id, MapCodec<? extends RangeSelectItemModelProperty> codec) {}
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Duplicate identifiers are not checked here, so both entries are kept.
     */
    public void register(Identifier id, MapCodec<? extends RangeSelectItemModelProperty> codec) { entries.add(new Entry(id, codec)); }
    public List<Entry> getEntries() { return entries; }
}
