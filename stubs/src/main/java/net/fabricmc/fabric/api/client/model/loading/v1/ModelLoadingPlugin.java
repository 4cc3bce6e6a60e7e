// Stand-in for Fabric's ModelLoadingPlugin: a mod's hook into model loading, run each time models load.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    void initialize(Context context);

    /** What a plugin may add to the models being loaded. */
    interface Context {
        <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model);
    }
}
