// Stand-in for Fabric's ResourceLoader: the reload listeners mods add for client resources or server data.
package net.fabricmc.fabric.api.resource.v1;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Tried to register resource reloader " + id + " twice!");
        }
    }

    /** The listeners, in the order they were added; the game runs them on each (re)load. */
    public Map<Identifier, PreparableReloadListener> listeners() {
        return listeners;
    }
}
