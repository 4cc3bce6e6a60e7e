// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity type's renderer (built from Fabric's registered providers on first use), extracts and submits.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

public class EntityRenderDispatcher {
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
        if (renderer == null) {
            EntityRendererProvider<Entity> provider = EntityRendererRegistry.get((EntityType<Entity>) type);
            if (provider != null) {
                renderer = provider.create(context);
                renderers.put(type, renderer);
            } else if (type == net.minecraft.world.entity.EntityTypes.PLAYER) {
                renderer = new net.minecraft.client.renderer.entity.player.AvatarRenderer(context, false);
                renderers.put(type, renderer);
            }
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
                addLayers((EntityType<? extends net.minecraft.world.entity.LivingEntity>) type, living);
            }
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    /** Lets the mods add their layers to a living entity renderer that was just made, as Fabric does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addLayers(EntityType<? extends net.minecraft.world.entity.LivingEntity> type, LivingEntityRenderer<?, ?, ?> renderer) {
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer,
                new net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback.RegistrationHelper() {
                    @Override
                    public <T extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState> void register(
                            net.minecraft.client.renderer.entity.layers.RenderLayer<T, ? extends net.minecraft.client.model.EntityModel<T>> layer) {
                        ((LivingEntityRenderer) renderer).addLayer(layer);
                    }
                }, context);
    }

    /** The renderer that made a render state, found by the state's entity type; null when there is none. */
    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> EntityRenderer<?, ? super S> getRenderer(S state) {
        return (EntityRenderer<?, ? super S>) renderers.get(state.entityType);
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
