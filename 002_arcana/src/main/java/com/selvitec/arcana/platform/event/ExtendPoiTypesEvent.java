/*
 * Gathers block additions for POI types as an ordered list; the POI type is an untyped Object and
 * duplicate pairs are kept as separate entries.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;

/** Extends existing POI types with additional blocks. */
public class ExtendPoiTypesEvent extends Event
{
    public record Entry(Object poiType, Block block) {}

    private final List<Entry> entries = new ArrayList<>();

    public void addBlockToPoi(Object poiType, Block block)
    {
        entries.add(new Entry(poiType, block));
    }

    public List<Entry> getEntries()
    {
        return entries;
    }
}
