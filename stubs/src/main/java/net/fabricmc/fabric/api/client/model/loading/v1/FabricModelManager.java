// Stand-in for Fabric's FabricModelManager: the model manager's lookup of the extra models mods added.
package net.fabricmc.fabric.api.client.model.loading.v1;

public interface FabricModelManager {
    <T> T getModel(ExtraModelKey<T> key);
}
