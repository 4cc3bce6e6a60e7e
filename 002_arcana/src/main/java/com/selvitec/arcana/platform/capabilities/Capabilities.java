package com.selvitec.arcana.platform.capabilities;

import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.FabricItemHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.item.PlayerInventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Arcana's capability kinds and handler lookups over Fabric transfer, split into {@link Item} and {@link Fluid}.
 */
public final class Capabilities {
    private Capabilities() {
    }

    /** The item flavor. */
    public static final class Item {
        /** Block entities, context = {@code Direction} (nullable) */
        public static final CapabilityKind BLOCK = new CapabilityKind("item:block");
        /** Entities */
        public static final CapabilityKind ENTITY = new CapabilityKind("item:entity");
        /** Entity automation view */
        public static final CapabilityKind ENTITY_AUTOMATION = new CapabilityKind("item:entity_automation");
        /** Item stacks */
        public static final CapabilityKind ITEM = new CapabilityKind("item:item");

        /** Handler view onto an item stack's item storage; null when none. */
        public static ResourceHandler<ItemResource> getItem(final ItemStack stack) {
            // withConstant gives a context whose stack cannot be exchanged, so only storages that
            // leave the item itself unchanged can commit.
            final Storage<ItemVariant> storage = ItemStorage.ITEM.find(
                    stack, ContainerItemContext.withConstant(stack));
            // The wrapper is created fresh on each call and never cached.
            return storage == null ? null : new FabricItemHandler(storage);
        }

        private Item() {}

        /**
         * Handler view onto a block's {@link ItemResource} slots; null when none.
         *
         * @param side the face ({@code null} for context-less access).
         */
        public static ResourceHandler<ItemResource> getBlock(final Level level, final BlockPos pos,
                                                             final BlockState state, final BlockEntity be, final Direction side) {
            // side may be null; Fabric's sided lookup accepts a null direction.
            final Storage<ItemVariant> storage = ItemStorage.SIDED.find(level, pos, state, be, side);
            return storage == null ? null : new FabricItemHandler(storage);
        }

        /** {@link #getBlock(Level, BlockPos, BlockState, BlockEntity, Direction)} resolving the state and block entity. */
        public static ResourceHandler<ItemResource> getBlock(final Level level, final BlockPos pos, final Direction side) {
            // Reads the state and block entity at pos; the block entity may be null.
            return getBlock(level, pos, level.getBlockState(pos), level.getBlockEntity(pos), side);
        }

        /** Handler view onto an entity's item storage — a player's inventory, a container's slots; null when none. */
        public static ResourceHandler<ItemResource> getEntity(final Entity entity) {
            final Storage<ItemVariant> storage;
            if (entity instanceof Player player) {
                // A player is served through its inventory storage, any other Container through
                // its slots.
                storage = PlayerInventoryStorage.of(player);
            } else if (entity instanceof Container container) {
                // A null direction gives an unsided view of the container.
                storage = ContainerStorage.of(container, null);
            } else {
                return null;
            }
            // Never null here: both branches assign a storage.
            return new FabricItemHandler(storage);
        }
    }

    /** The fluid flavor. */
    public static final class Fluid {
        /** Item stacks, context = {@code ContainerItemContext} */
        public static final CapabilityKind ITEM = new CapabilityKind("fluid:item");

        private Fluid() {
        }
    }
}
