package com.selvitec.arcana.platform.capabilities;

import com.selvitec.arcana.platform.event.Event;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemHandlerStorage;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.mojang.logging.LogUtils;

import java.util.function.BiFunction;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.slf4j.Logger;

/**
 * The capability registration surface, mapped onto Fabric transfer lookups. Lookups register by concrete block
 * entity type / item.
 */
public class RegisterCapabilitiesEvent extends Event {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so the warning is logged once per run, not once per event instance.
     */
    private static boolean entityWarned;

    /**
     * Registers a provider for a block entity type on {@code ItemStorage.SIDED}. Only {@link Capabilities.Item#BLOCK}
     * is accepted; a null provider result becomes an empty storage.
     */
    public <T extends BlockEntity> void registerBlockEntity(CapabilityKind capability,
                                                            BlockEntityType<? extends T> target,
                                                            BiFunction<T, Direction, ?> provider) {
        // Compared by identity with the kind constant.
        if (capability != Capabilities.Item.BLOCK) {
            throw new IllegalArgumentException("no Fabric block entity lookup for " + capability);
        }
        // Unchecked cast. Fabric only passes block entities of this type to the provider.
        BlockEntityType<T> type = (BlockEntityType<T>) target;
        // The provider runs on every lookup query, and its result is converted each time.
        ItemStorage.SIDED.registerForBlockEntity(
                (be, side) -> toItemStorage(provider.apply(be, side)), type);
    }

    /**
     * Makes a block entity type answer an empty item storage to every query.
     */
    public void sealBlockEntity(BlockEntityType<?> target) {
        // Every side gets an empty storage, so the type exposes no items.
        BlockEntityType<BlockEntity> type = (BlockEntityType<BlockEntity>) target;
        ItemStorage.SIDED.registerForBlockEntity((be, side) -> Storage.empty(), type);
    }

    /** Entity storages have no Fabric lookup here; warned once, not exposed. */
    public <E extends Entity, C> void registerEntity(CapabilityKind capability,
                                                     EntityType<? extends E> target, BiFunction<E, C, ?> provider) {
        // Nothing is registered. The provider is dropped after the first warning and on every
        // later call.
        if (!entityWarned) {
            entityWarned = true;
            LOGGER.warn("Arcana: entity item capabilities ({}) have no Fabric lookup in this API version; "
                        + "they are not exposed", capability);
        }
    }

    /** Item fluid storages map onto Fabric's fluid item lookup; the context is the item context. */
    public void registerItem(CapabilityKind capability,
                             BiFunction<ItemStack, ContainerItemContext, ?> provider, ItemLike... items) {
        // Only the fluid item kind maps to a Fabric item lookup; any other kind is rejected.
        if (capability != Capabilities.Fluid.ITEM) {
            throw new IllegalArgumentException("no Fabric item lookup for " + capability);
        }
        // The provider's result is passed through toFluidStorage on each query.
        FluidStorage.ITEM.registerForItems(
                (stack, context) -> toFluidStorage(provider.apply(stack, context)), items);
    }

    @SuppressWarnings("unchecked")
    private static Storage<ItemVariant> toItemStorage(Object provided) {
        if (provided == null) {
            return Storage.empty(); // never null back to the registry
        }
        // A Storage is returned as-is. A ResourceHandler is wrapped. Anything else throws at query
        // time, not at registration.
        if (provided instanceof Storage<?>) {
            return (Storage<ItemVariant>) provided;
        }
        if (provided instanceof ResourceHandler<?>) {
            return new ItemHandlerStorage((ResourceHandler<ItemResource>) provided);
        }
        throw new IllegalArgumentException("provider returned " + provided.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Storage<FluidVariant> toFluidStorage(Object provided) {
        // Unlike the item path, null stays null, which Fabric reads as "no storage for this item".
        if (provided == null) {
            return null;
        }
        // Any non-null result is cast without a check.
        return (Storage<FluidVariant>) provided;
    }

    /** Item capability registration (see {@link ItemCapability}). */
    public <H, C> void registerItem(ItemCapability<H, C> capability, BiFunction<ItemStack, C, H> provider,
                                    ItemLike... items) {
        // Each ItemLike is resolved to its Item because providers are keyed by Item.
        Item[] resolved = new Item[items.length];
        for (int i = 0; i < items.length; i++) {
            resolved[i] = items[i].asItem();
        }
        capability.register(provider, resolved);
    }
}
