/*
 * Connects the mod's own event bus to Fabric and vanilla client registries at client start-up. For
 * each kind of registration it creates an event object, posts it on MOD_BUS so listeners can fill
 * it, then copies the collected entries into the matching registry. Some events are posted with
 * nothing read back, so their listeners must act inside the handler. Payload receivers come from
 * PayloadRegistrar's static list instead of a posted event. The client event hooks are registered
 * last.
 */
package com.selvitec.arcana.platform;

import com.selvitec.arcana.platform.client.RegisterClientPayloadHandlersEvent;
import com.selvitec.arcana.platform.event.ArcanaClientEvents;
import com.selvitec.arcana.platform.event.EntityRenderersEvent;
import com.selvitec.arcana.platform.event.IEventBus;
import com.selvitec.arcana.platform.event.ModelEvent;
import com.selvitec.arcana.platform.event.RegisterClientExtensionsEvent;
import com.selvitec.arcana.platform.event.RegisterFluidModelsEvent;
import com.selvitec.arcana.platform.event.RegisterGuiLayersEvent;
import com.selvitec.arcana.platform.event.RegisterKeyMappingsEvent;
import com.selvitec.arcana.platform.event.RegisterMenuScreensEvent;
import com.selvitec.arcana.platform.event.RegisterParticleProvidersEvent;
import com.selvitec.arcana.platform.event.RegisterRenderPipelinesEvent;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RegisterSelectItemModelPropertyEvent;
import com.selvitec.arcana.platform.event.RegisterSpecialModelRendererEvent;
import com.selvitec.arcana.platform.mixin.client.RenderPipelinesInvoker;
import com.selvitec.arcana.platform.mixin.client.SelectItemModelPropertiesAccessor;
import com.selvitec.arcana.platform.mixin.client.SpecialModelRenderersAccessor;
import com.selvitec.arcana.platform.network.PayloadRegistrar;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ArcanaClientInit implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The same static bus ArcanaInit hands to the mod constructor, so listeners added there
        // receive these client events.
        final IEventBus bus = ArcanaInit.MOD_BUS;

        final var pipelines = new RegisterRenderPipelinesEvent();
        bus.post(pipelines);
        for (final var pipeline : pipelines.getPipelines()) {
            // Each collected pipeline is passed to the invoker's register method in the order the
            // event returns them.
            RenderPipelinesInvoker.selvitec$register(pipeline);
        }

        final var mappings = new RegisterKeyMappingsEvent();
        bus.post(mappings);
        mappings.getMappings().forEach(KeyMappingHelper::registerKeyMapping);

        final var screens = new RegisterMenuScreensEvent();
        bus.post(screens);
        for (final var entry : screens.getEntries()) {
            // Raw casts let entries of differing generic types pass through one loop to
            // MenuScreens.register.
            MenuScreens.register((MenuType) entry.type(), (MenuScreens.ScreenConstructor) entry.constructor());
        }

        final var renderers = new EntityRenderersEvent.RegisterRenderers();
        bus.post(renderers);
        for (final var entry : renderers.getEntities()) {
            EntityRendererRegistry.register((EntityType) entry.type(), (EntityRendererProvider) entry.provider());
        }
        for (final var entry : renderers.getBlockEntities()) {
            BlockEntityRendererRegistry.register((BlockEntityType) entry.type(), (BlockEntityRendererProvider) entry.provider());
        }

        final var layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        bus.post(layers);
        for (final var entry : layers.getLayers()) {
            // The method reference defers calling the definition supplier until Fabric asks for
            // the layer.
            ModelLayerRegistry.registerModelLayer(entry.location(), entry.definition()::get);
        }

        // Results of this and the next three events are not read here.
        bus.post(new ModelEvent.RegisterStandalone());
        bus.post(new RegisterFluidModelsEvent());

        bus.post(new RegisterRenderStateModifiersEvent());
        bus.post(new RegisterClientExtensionsEvent());

        final var particleProviders = new RegisterParticleProvidersEvent();
        bus.post(particleProviders);
        for (final var entry : particleProviders.getEntries()) {
            // Routed through a generic helper so each entry's type and factory share one type
            // parameter.
            particleProvider(entry);
        }

        final var selectProperties = new RegisterSelectItemModelPropertyEvent();
        bus.post(selectProperties);
        for (final var entry : selectProperties.getEntries()) {
            // Each id is put straight into the id mapper reached through the accessor, pairing it
            // with its property type.
            SelectItemModelPropertiesAccessor.selvitec$idMapper().put(entry.id(), entry.type());
        }

        final var specialRenderers = new RegisterSpecialModelRendererEvent();
        bus.post(specialRenderers);
        for (final var entry : specialRenderers.getEntries()) {
            // Special renderer codecs are added the same way, keyed by id.
            SpecialModelRenderersAccessor.selvitec$idMapper().put(entry.id(), entry.codec());
        }

        final var guiLayers = new RegisterGuiLayersEvent();
        bus.post(guiLayers);
        for (final var entry : guiLayers.getLayers()) {
            final var hudElement = ArcanaClientEvents.layer(entry.name(), entry.element());

            // A non-null above names an existing HUD element to attach after; null appends the
            // element at the end instead.
            if (entry.above() != null) {
                HudElementRegistry.attachElementAfter(entry.above(), entry.name(), hudElement);
            } else {
                HudElementRegistry.addLast(entry.name(), hudElement);
            }
        }

        final var receivers = new RegisterClientPayloadHandlersEvent();
        // Receivers were collected statically by PayloadRegistrar, so no bus post is needed here.
        for (final var receiver : PayloadRegistrar.CLIENT_RECEIVERS) {
            receiver(receivers, receiver);
        }
        // commit runs once, after every receiver has been added to the event.
        receivers.commit();

        // Runs after all registries above are filled.
        ArcanaClientEvents.register();
    }

    /**
     * Capturing T ties the receiver's payload type to its handler so register type-checks.
     */
    private static <T extends CustomPacketPayload> void receiver(final RegisterClientPayloadHandlersEvent receivers, final PayloadRegistrar.ClientReceiver<T> receiver) {
        receivers.register(receiver.type(), receiver.handler());
    }

    private static <T extends ParticleOptions> void particleProvider(final RegisterParticleProvidersEvent.Entry<T> entry) {
        final var type = entry.type();
        // The factory is wrapped so it is applied to each sprite set Fabric supplies, and its
        // result is cast to ParticleProvider.
        ParticleProviderRegistry.getInstance().register(type, spriteSet -> (ParticleProvider) entry.factory().apply(spriteSet));

    }
}
