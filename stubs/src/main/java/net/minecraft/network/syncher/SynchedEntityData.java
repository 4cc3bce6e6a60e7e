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
        this(values, new EntityDataSerializer<?>[values.length]);
    }

    private SynchedEntityData(Object[] values, EntityDataSerializer<?>[] serializers) {
        this.values = values;
        this.dirty = new boolean[values.length];
        this.serializers = serializers;
        this.itemsById = new DataItem<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            itemsById[i] = new DataItem<>(this, i, serializers[i]);
        }
    }

    private final EntityDataSerializer<?>[] serializers;

    /** Each value slot, by id: a view on this data (reading, and clearing its dirty mark). */
    public final DataItem<?>[] itemsById;

    /** Takes values received for this entity (ids that do not exist are skipped). */
    public void assignValues(java.util.List<DataValue<?>> entries) {
        for (DataValue<?> e : entries) {
            if (e.id() >= 0 && e.id() < values.length) {
                values[e.id()] = e.value();
            }
        }
    }

    /** The values changed since last asked, their dirty marks cleared; null when none. */
    public java.util.List<DataValue<?>> packDirty() {
        java.util.List<DataValue<?>> list = null;
        for (DataItem<?> item : itemsById) {
            if (item.isDirty()) {
                item.setDirty(false);
                if (list == null) {
                    list = new java.util.ArrayList<>();
                }
                list.add(item.value());
            }
        }
        return list;
    }

    /** One synced value with its id and serializer, as sent over the network. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public void write(net.minecraft.network.RegistryFriendlyByteBuf buf) {
            buf.writeByte(id);
            buf.writeVarInt(EntityDataSerializers.getSerializedId(serializer));
            serializer.codec().encode(buf, value);
        }

        public static DataValue<?> read(net.minecraft.network.RegistryFriendlyByteBuf buf, int id) {
            int serializerId = buf.readVarInt();
            EntityDataSerializer<?> serializer = EntityDataSerializers.getSerializer(serializerId);
            if (serializer == null) {
                throw new IllegalStateException("Unknown serializer type " + serializerId);
            }
            return read(buf, id, serializer);
        }

        private static <T> DataValue<T> read(net.minecraft.network.RegistryFriendlyByteBuf buf, int id, EntityDataSerializer<T> serializer) {
            return new DataValue<>(id, serializer, serializer.codec().decode(buf));
        }
    }

    /** One slot of an entity's synced data. */
    public static final class DataItem<T> {
        private final SynchedEntityData owner;
        private final int id;
        private final EntityDataSerializer<T> serializer;

        @SuppressWarnings("unchecked")
        DataItem(SynchedEntityData owner, int id, EntityDataSerializer<?> serializer) {
            this.owner = owner;
            this.id = id;
            this.serializer = (EntityDataSerializer<T>) serializer;
        }

        @SuppressWarnings("unchecked")
        public T getValue() {
            return (T) owner.values[id];
        }

        public boolean isDirty() {
            return owner.dirty[id];
        }

        public void setDirty(boolean dirty) {
            owner.dirty[id] = dirty;
        }

        public DataValue<T> value() {
            return new DataValue<>(id, serializer, getValue());
        }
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

    /** The entity the values belong to (set when built for an entity). */
    private Object owner;

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
            // The client's entity is the same object, so it takes the update at once, as on receipt.
            if (owner instanceof net.minecraft.world.entity.Entity entity) entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        for (boolean d : dirty) if (d) return true;
        return false;
    }

    /** Collects an entity's synced values with their defaults. */
    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataSerializer<?>> serializers = new HashMap<>();
        private final Object owner;

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + owner.getClass());
            }
            values.put(accessor.id(), value);
            serializers.put(accessor.id(), accessor.serializer());
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] array = new Object[size];
            values.forEach((k, v) -> array[k] = v);
            EntityDataSerializer<?>[] kinds = new EntityDataSerializer<?>[size];
            serializers.forEach((k, v) -> kinds[k] = v);
            SynchedEntityData data = new SynchedEntityData(array, kinds);
            data.owner = owner;
            return data;
        }
    }
}
