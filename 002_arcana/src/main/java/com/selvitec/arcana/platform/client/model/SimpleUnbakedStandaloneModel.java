package com.selvitec.arcana.platform.client.model;

import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedExtraModel;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

/**
 * Builders for simple extra models loaded from a model id.
 */
public final class SimpleUnbakedStandaloneModel {

    /**
     * Only static factory methods are offered, so the class is never instantiated.
     */
    private SimpleUnbakedStandaloneModel() {}

    /** Bakes the resolved model's top-level geometry with its top texture slots and no rotation. */
    public static UnbakedExtraModel<QuadCollection> quadCollection(Identifier model) {
        // The identity rotation bakes the quads unrotated, so any rotation or placement is left to
        // whoever renders the collection.
        return new SimpleUnbakedExtraModel<>(model, (unbaked, baker) ->
                unbaked.bakeTopGeometry(unbaked.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY));
    }
}
