// Stand-in for Minecraft's BuiltInRegistries: the registries that code fills at start.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** Every built-in registry, under its registry key. */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(net.minecraft.resources.Identifier.withDefaultNamespace("root")));

    /**
     * This stub makes the item, block, entity type and fluid registries plain mapped registries
     * with no default entry, unlike Minecraft, whose defaulted registries fall back to an entry
     * such as air for an unknown name.
     */
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ((Registry) REGISTRY).registerEntry(ResourceKey.create((ResourceKey) REGISTRY.key(), key.identifier()), registry);
        return registry;
    }
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = create(Registries.FLUID);
    public static final Registry<net.minecraft.server.level.TicketType> TICKET_TYPE = create(Registries.TICKET_TYPE);
    public static final Registry<net.minecraft.advancements.triggers.CriterionTrigger<?>> TRIGGER_TYPES = create(Registries.TRIGGER_TYPE);

    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> CHUNK_GENERATOR = create(Registries.CHUNK_GENERATOR);

    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = create(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE = create(Registries.STRUCTURE_PIECE);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor>> STRUCTURE_PROCESSOR = create(Registries.STRUCTURE_PROCESSOR);
    public static final Registry<net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType<?>> STRUCTURE_POOL_ELEMENT = create(Registries.STRUCTURE_POOL_ELEMENT);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.storage.loot.predicates.LootItemCondition>> LOOT_CONDITION_TYPE = create(Registries.LOOT_CONDITION_TYPE);
}
