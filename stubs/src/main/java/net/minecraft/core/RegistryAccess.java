// Stand-in for Minecraft's RegistryAccess: the built-in registries plus those loaded from data, by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Map;
import java.util.Optional;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new ImmutableRegistryAccess(Map.of());

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    /** Registries given by key; anything else falls back to the built-in ones. */
    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = registries;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            // This fallback exists only in the stub: Minecraft's version looks only in the given
            // map, so there EMPTY finds no registry at all.
            if (r == null) {
                r = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            }
            return Optional.ofNullable((Registry<E>) r);
        }
    }
}
