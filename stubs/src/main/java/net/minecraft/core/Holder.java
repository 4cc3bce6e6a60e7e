// Stand-in for Minecraft's Holder: a registry entry's value with its key and tags, or a direct value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(Holder<T> other) {
        return unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value();
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value outside any registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** A registered entry: its key, its value once bound, and the tags data put it in. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        /**
         * Unlike Minecraft's Reference, which also records the registry that owns it, this one
         * records no owner, so nothing ties it to the registry that made it.
         */
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            }
            return value;
        }

        public boolean isBound() {
            return value != null;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
