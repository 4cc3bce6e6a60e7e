/*
 * Collects server reload listeners as id and listener pairs in insertion order, keeping repeated
 * ids. Map.entry rejects a null id or listener with an exception.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public class AddServerReloadListenersEvent extends Event {
    private final List<java.util.Map.Entry<Identifier, PreparableReloadListener>> listeners = new ArrayList<>();

    public void addListener(Identifier id, PreparableReloadListener listener) { listeners.add(java.util.Map.entry(id, listener)); }

    public List<java.util.Map.Entry<Identifier, PreparableReloadListener>> getListeners() { return listeners; }
}
