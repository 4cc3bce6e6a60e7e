// Stand-in for Minecraft's HolderLookup: looks registry entries up by key, through a provider of registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Stream<Holder.Reference<T>> listElements();

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        /** Entries in a tag, as bound by the last data load. */
        Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);
    }

    /** Every registry, by key. */
    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.identifier() + " not found"));
        }

        /** The holders in a tag of some registry, as a set. */
        default <T> HolderSet<T> getOrThrow(TagKey<T> tag) {
            java.util.List<Holder<T>> holders = new java.util.ArrayList<>();
            this.<T>lookupOrThrow(tag.registry()).getTagOrEmpty(tag).forEach(holders::add);
            return HolderSet.direct(holders);
        }

        /** Ops of another format that carry these registries, for codecs of registry entries. */
        default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
            return net.minecraft.resources.RegistryOps.create(ops, this);
        }
    }
}
