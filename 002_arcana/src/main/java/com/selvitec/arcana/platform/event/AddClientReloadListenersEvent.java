/*
 * Gathers named client reload listeners and name pairs that order them. Callers add both during
 * the event, and the code that posted it reads the two lists afterwards.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/**
 * Collects client reload listeners and the ordering constraints between them.
 */
public class AddClientReloadListenersEvent extends Event {

    public record Entry(Identifier name, PreparableReloadListener listener) {}
    public record Ordering(Identifier first, Identifier second) {}

    private final List<Entry> listeners = new ArrayList<>();
    private final List<Ordering> orderings = new ArrayList<>();

    public void addListener(Identifier name, PreparableReloadListener listener) { listeners.add(new Entry(name, listener)); }
    public void addDependency(Identifier first, Identifier second) { orderings.add(new Ordering(first, second)); }

    /**
     * Returns the live list, not a copy, so entries keep insertion order and duplicate names are
     * not filtered out.
     */
    public List<Entry> getListeners() { return listeners; }
    public List<Ordering> getOrderings() { return orderings; }
}
