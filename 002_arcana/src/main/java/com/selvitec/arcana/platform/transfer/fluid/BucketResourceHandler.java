package com.selvitec.arcana.platform.transfer.fluid;

import java.util.Collections;
import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.base.FullItemFluidStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Exposes the fluid carried by one bucket stack as a {@link FluidVariant}
 * storage.
 *
 * <p>Extraction converts a full fluid bucket into an empty bucket. Insertion is
 * disabled.
 */
public final class BucketResourceHandler implements Storage<FluidVariant> {
    private final FullItemFluidStorage delegate;

    public BucketResourceHandler(ContainerItemContext access) {
        // A non-bucket item, or a bucket holding no fluid, yields Fluids.EMPTY and so a blank
        // variant.
        Fluid fluid = access.getItemVariant().getItem() instanceof BucketItem bucket ? bucket.getContent()
                : Fluids.EMPTY;

        // Holds one bucket's worth of fluid; extracting it swaps the stack for an empty bucket
        // through the context, and smaller requests take nothing. A blank variant leaves no delegate.
        this.delegate = fluid == Fluids.EMPTY ? null : new FullItemFluidStorage(
                access,
                Items.BUCKET,
                FluidVariant.of(fluid),
                FluidConstants.BUCKET
        );
    }

    @Override
    public boolean supportsInsertion() {
        return false;
    }

    @Override
    public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        // Always reports nothing inserted, consistent with supportsInsertion; filling an empty
        // bucket is not done here.
        return 0L;
    }

    @Override
    public boolean supportsExtraction() {
        return true;
    }

    @Override
    public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        return this.delegate == null ? 0L : this.delegate.extract(resource, maxAmount, transaction);
    }

    @Override
    public Iterator<StorageView<FluidVariant>> iterator() {
        return this.delegate == null ? Collections.emptyIterator() : this.delegate.iterator();
    }
}
