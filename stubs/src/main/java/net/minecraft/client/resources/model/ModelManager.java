// Stand-in for Minecraft's ModelManager: bakes the extra models that mods add through model loading plugins, (re)loading when the plugins change.
package net.minecraft.client.resources.model;

import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedExtraModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelManager implements FabricModelManager {
    private final Map<ExtraModelKey<?>, Object> extraModels = new HashMap<>();
    private int pluginsLoaded = -1;

    /** Runs every plugin and bakes the models they add. */
    public void reload() {
        extraModels.clear();
        ModelBaker baker = new ModelBaker();
        for (ModelLoadingPlugin plugin : List.copyOf(ModelLoadingPlugin.PLUGINS)) {
            plugin.initialize(new ModelLoadingPlugin.Context() {
                @Override
                public <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model) {
                    extraModels.put(key, model.bake(baker));
                }
            });
        }
        pluginsLoaded = ModelLoadingPlugin.PLUGINS.size();
    }

    /** The baked extra model, or null when no plugin added the key. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getModel(ExtraModelKey<T> key) {
        if (pluginsLoaded != ModelLoadingPlugin.PLUGINS.size()) {
            reload();
        }
        return (T) extraModels.get(key);
    }

    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
