// Stand-in for Fabric's FluidStorage: the lookup of fluid storages on items.
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.resources.Identifier;

public final class FluidStorage {
    /**
     * Unlike Fabric's lookup, which comes with providers for vanilla buckets and bottles, this one
     * starts with none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ItemApiLookup<Storage<FluidVariant>, ContainerItemContext> ITEM =
            ItemApiLookup.get(Identifier.fromNamespaceAndPath("fabric", "fluid_storage"), (Class<Storage<FluidVariant>>) (Class) Storage.class, ContainerItemContext.class);

    private FluidStorage() {
    }
}
