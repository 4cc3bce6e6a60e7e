// Stand-in for Minecraft's MappedRegistry: a registry held in maps, in registration order.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        // Only the id is checked here. A value already registered under another id is accepted: it
        // overwrites its byValue entry and is added to byNumber a second time. Minecraft rejects a
        // duplicate value. This stub also never freezes, so entries can be added at any time,
        // while Minecraft's registries throw once frozen.
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + entryKey);
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        byNumber.add(value);
        return ref;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? null : getValue(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byId.containsKey(entryKey.identifier());
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // A fresh snapshot copy, whereas Minecraft returns an unmodifiable live view of its
        // entries.
        return byId.values().stream().map(r -> Map.entry(r.key(), r.value()))
                .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public void bindTag(TagKey<T> tag, List<Holder<T>> members) {
        List<Holder<T>> old = tags.put(tag, List.copyOf(members));
        if (old != null) {
            old.forEach(h -> {
                if (h instanceof Holder.Reference<T> r) r.tags.remove(tag);
            });
        }
        members.forEach(h -> {
            if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
        });
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byNumber).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
