// Stand-in for Fabric's EntityRendererRegistry: the renderer factory of each entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The renderer factory registered for a type, or null. */
    @SuppressWarnings("unchecked")
    public static <E extends Entity> EntityRendererProvider<E> get(EntityType<E> type) {
        return (EntityRendererProvider<E>) PROVIDERS.get(type);
    }
}
