// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity type's renderer (built from the registered providers on first use), extracts and submits.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityRenderDispatcher {
    /** Providers by entity type, filled by EntityRendererRegistry. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver, EntityModelSet modelSet) {
        this.context = new EntityRendererProvider.Context(this, itemModelResolver, modelSet);
    }

    /** The renderer for the entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?, ?> renderer = renderers.get(type);
        if (renderer == null && PROVIDERS.containsKey(type)) {
            renderer = ((EntityRendererProvider<Entity>) PROVIDERS.get(type)).create(context);
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    /** The entity's render state from its renderer, or a plain state when it has none. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        if (renderer == null) {
            EntityRenderState state = new EntityRenderState();
            state.entityType = entity.getType();
            state.x = entity.getX();
            state.y = entity.getY();
            state.z = entity.getZ();
            return state;
        }
        return ((EntityRenderer<E, ?>) renderer).createRenderState(entity, partialTick);
    }

    /** Submits the state through its renderer, offset by x, y, z from the pose. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer renderer = renderers.get(state.entityType);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
