package com.selvitec.arcana.platform.registry;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityDataRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Dispatcher from a registry key to its registration API. Vanilla
 * {@link BuiltInRegistries} get {@code Registry.register};
 * {@link PlatformRegistries.Keys#ENTITY_DATA_SERIALIZERS} routes to Fabric's
 * {@code FabricEntityDataRegistry}. Returns the registered value.
 */
final class RegistrySink {

    private RegistrySink() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T, I extends T> I commit(ResourceKey<? extends Registry<T>> registryKey, Identifier id, I value) {
        // Checked before the vanilla lookup, because this key has no BuiltInRegistries entry and
        // would reach the throw below.
        if (registryKey.equals(PlatformRegistries.Keys.ENTITY_DATA_SERIALIZERS)) {
            FabricEntityDataRegistry.register(id, (EntityDataSerializer<?>) value);
            return value;
        }
        // The registry key's identifier names the registry inside the root REGISTRY.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
        if (registry == null) {
            throw new IllegalStateException("No vanilla registry for " + registryKey.identifier());
        }
        // Registry.register returns the value passed in, so callers get back their own object.
        return Registry.register(registry, id, value);
    }
}
