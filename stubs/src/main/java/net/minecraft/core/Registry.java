// Stand-in for Minecraft's Registry: values registered under ids, looked up by id, key, value or number.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Holder.Reference<T> registerEntry(ResourceKey<T> key, T value);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    int size();

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    default Stream<T> stream() {
        return entrySet().stream().map(Map.Entry::getValue);
    }

    /** Replaces the members of a tag; the data loader calls this at server start. */
    void bindTag(TagKey<T> tag, java.util.List<Holder<T>> members);

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerEntry(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.registerEntry(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
    }
}
