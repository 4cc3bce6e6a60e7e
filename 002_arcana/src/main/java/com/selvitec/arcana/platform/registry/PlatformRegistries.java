package com.selvitec.arcana.platform.registry;

import net.minecraft.core.Registry;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registry keys for registries that vanilla does not ship. {@code RegistrySink} dispatches
 * on these keys.
 */
public final class PlatformRegistries {

    private PlatformRegistries() {}

    public static final class Keys {

        /** Key of the entity data serializer registry. */
        public static final ResourceKey<Registry<EntityDataSerializer<?>>> ENTITY_DATA_SERIALIZERS = ResourceKey.createRegistryKey(
                Identifier.fromNamespaceAndPath("selvitec", "entity_data_serializer"));

        private Keys() {}
    }
}
