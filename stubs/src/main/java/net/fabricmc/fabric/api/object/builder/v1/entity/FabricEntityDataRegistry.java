// Stand-in for Fabric's FabricEntityDataRegistry: registers a mod's entity data serializer under an id.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.resources.Identifier;

public final class FabricEntityDataRegistry {
    private static final Map<Identifier, EntityDataSerializer<?>> SERIALIZERS = new LinkedHashMap<>();

    private FabricEntityDataRegistry() {
    }

    public static <T> EntityDataSerializer<T> register(Identifier id, EntityDataSerializer<T> serializer) {
        if (SERIALIZERS.putIfAbsent(id, serializer) != null) {
            throw new IllegalStateException("Entity data serializer " + id + " is already registered");
        }
        return serializer;
    }

    public static EntityDataSerializer<?> get(Identifier id) {
        return SERIALIZERS.get(id);
    }
}
