// Stand-in for Fabric's ItemStorage: the lookups of item storages at blocks and on items.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;

public final class ItemStorage {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class<Storage<ItemVariant>>) (Class) Storage.class, Direction.class);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ItemApiLookup<Storage<ItemVariant>, ContainerItemContext> ITEM =
            ItemApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "item_storage"), (Class<Storage<ItemVariant>>) (Class) Storage.class, ContainerItemContext.class);

    static {
        // A block entity that is a container and has no provider of its own shows its slots.
        SIDED.registerFallback((level, pos, state, blockEntity, side) ->
                blockEntity instanceof Container container ? ContainerStorage.of(container, side) : null);
    }

    private ItemStorage() {
    }
}
