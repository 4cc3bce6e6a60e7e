// Stand-in for Minecraft's SynchedEntityData: an entity's synced values. Client and server share the entity, so nothing is sent.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    /** Next free slot per entity class, continuing from the superclass's slots. */
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Object[] values;
    private final boolean[] dirty;

    private SynchedEntityData(Object[] values) {
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.containsKey(owner) ? NEXT_ID.get(owner) : nextFor(owner.getSuperclass());
        NEXT_ID.put(owner, id + 1);
        return serializer.createAccessor(id);
    }

    private static int nextFor(Class<?> c) {
        if (c == null) return 0;
        Integer n = NEXT_ID.get(c);
        return n != null ? n : nextFor(c.getSuperclass());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object v = accessor.id() < values.length ? values[accessor.id()] : null;
        if (v == null) throw new IllegalArgumentException("Data value id not defined: " + accessor.id());
        return (T) v;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
        }
    }

    public boolean isDirty() {
        for (boolean d : dirty) if (d) return true;
        return false;
    }

    /** Collects an entity's synced values with their defaults. */
    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        private final Object owner;

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + owner.getClass());
            }
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] array = new Object[size];
            values.forEach((k, v) -> array[k] = v);
            return new SynchedEntityData(array);
        }
    }
}
