// Stand-in for Fabric's LivingEntityRenderLayerRegistrationCallback: lets mods add layers to each living entity renderer as it is made.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityRenderLayerRegistrationCallback.class,
            listeners -> (entityType, renderer, helper, context) -> {
                for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
                    listener.registerRenderers(entityType, renderer, helper, context);
                }
            });

    void registerRenderers(EntityType<? extends LivingEntity> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
                           RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

    /** Adds a layer to the renderer being made. */
    @FunctionalInterface
    interface RegistrationHelper {
        <T extends LivingEntityRenderState> void register(RenderLayer<T, ? extends EntityModel<T>> renderLayer);
    }
}
