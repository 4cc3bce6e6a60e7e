/*
 * Holds two registration events that only record requests: RegisterRenderers pairs entity and
 * block-entity types with renderer providers, and RegisterLayerDefinitions pairs model layer
 * locations with layer suppliers. Listeners append through the register methods and whoever posted
 * the event reads the lists back. Neither nested class extends EntityRenderersEvent, so a listener
 * for the outer type does not receive them.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Maps entity/block-entity types to renderers at client time. */
public class EntityRenderersEvent extends Event
{
    /** Renderer registrations: block entities + entities. */
    public static class RegisterRenderers extends Event
    {
        public record EntityEntry(EntityType<?> type, EntityRendererProvider<?> provider) {}

        public record BlockEntityEntry(BlockEntityType<?> type, BlockEntityRendererProvider<?, ?> provider) {}

        private final List<EntityEntry> entities = new ArrayList<>();
        private final List<BlockEntityEntry> blockEntities = new ArrayList<>();

        /**
         * Raw parameter types accept any type and provider pairing; a repeated type is appended
         * again rather than replacing the earlier entry.
         */
        public void registerEntityRenderer(EntityType type, EntityRendererProvider provider)
        {
            entities.add(new EntityEntry(type, provider));
        }

        public void registerBlockEntityRenderer(BlockEntityType type, BlockEntityRendererProvider provider)
        {
            blockEntities.add(new BlockEntityEntry(type, provider));
        }

        public List<EntityEntry> getEntities()
        {
            return entities;
        }

        public List<BlockEntityEntry> getBlockEntities()
        {
            return blockEntities;
        }
    }

    /** Layer-definition registrations. */
    public static class RegisterLayerDefinitions extends Event
    {
        public record Entry(ModelLayerLocation location, Supplier<LayerDefinition> definition) {}

        private final List<Entry> layers = new ArrayList<>();

        /**
         * The definition stays a Supplier, so no layer is built at registration; repeated
         * locations are kept as separate entries in call order.
         */
        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition)
        {
            layers.add(new Entry(location, definition));
        }

        public List<Entry> getLayers()
        {
            return layers;
        }
    }
}
