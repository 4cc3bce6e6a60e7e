// Stand-in for Minecraft's IdMapper: numbers things in the order they are added, both ways.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdMapper<T> implements Iterable<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public void add(T value) {
        addMapping(value, byId.size());
    }

    public void addMapping(T value, int id) {
        ids.put(value, id);
        while (byId.size() <= id) {
            byId.add(null);
        }
        byId.set(id, value);
    }

    /** The id, or -1 when absent. */
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public boolean contains(int id) {
        return byId(id) != null;
    }

    public int size() {
        return ids.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.stream().filter(v -> v != null).iterator();
    }
}
