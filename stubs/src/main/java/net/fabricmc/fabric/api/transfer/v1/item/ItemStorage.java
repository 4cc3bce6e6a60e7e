// Stand-in for Fabric's ItemStorage: the lookups of item storages at blocks and on items.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class ItemStorage {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class<Storage<ItemVariant>>) (Class) Storage.class, Direction.class);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ItemApiLookup<Storage<ItemVariant>, ContainerItemContext> ITEM =
            ItemApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "item_storage"), (Class<Storage<ItemVariant>>) (Class) Storage.class, ContainerItemContext.class);

    private ItemStorage() {
    }
}
