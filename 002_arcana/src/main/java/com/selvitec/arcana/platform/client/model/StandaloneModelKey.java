package com.selvitec.arcana.platform.client.model;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricModelManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;

/**
 * Wraps Fabric's {@link ExtraModelKey} for looking up extra models.
 *
 * @param <T> model type as expected by the model manager
 */
public final class StandaloneModelKey<T> {

    private final ExtraModelKey<T> fabric;

    public StandaloneModelKey(Supplier<String> debugId) {
        this.fabric = ExtraModelKey.create(debugId);
    }

    /**
     * Exposed so that registration code can pass the underlying key to Fabric's model loading API.
     */
    public ExtraModelKey<T> fabric() {
        return fabric;
    }

    /** Looks up the model for {@code key} in the client's {@link ModelManager}. */
    public static <T> T lookup(StandaloneModelKey<T> key) {
        ModelManager manager = Minecraft.getInstance().getModelManager();
        // The result is only meaningful after models have loaded. The cast relies on Fabric adding
        // FabricModelManager to the client's model manager.
        return ((FabricModelManager) manager).getModel(key.fabric);
    }
}
