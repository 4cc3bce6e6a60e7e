/*
 * Collects identifiers with codecs for unbaked special model renderers. The list is kept for the
 * code that fires the event to read afterwards.
 */
package com.selvitec.arcana.platform.event;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

public class RegisterSpecialModelRendererEvent extends Event {
    public record Entry(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {}
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Entries accumulate in call order, and duplicate ids are kept.
     */
    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) { entries.add(new Entry(id, codec)); }
    public List<Entry> getEntries() { return entries; }
}
