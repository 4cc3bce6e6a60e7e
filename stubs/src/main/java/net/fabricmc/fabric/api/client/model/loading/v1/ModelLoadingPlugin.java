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

        /** The hook that may replace each block state's model after it is baked. */
        default net.fabricmc.fabric.api.event.Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake() {
            return AFTER_BAKE_BLOCK;
        }
    }

    /** The after-bake block hook every plugin adds to; its invoker runs each modifier in turn on the model. */
    net.fabricmc.fabric.api.event.Event<ModelModifier.AfterBakeBlock> AFTER_BAKE_BLOCK =
            net.fabricmc.fabric.api.event.EventFactory.createArrayBacked(ModelModifier.AfterBakeBlock.class,
                    modifiers -> (model, context) -> {
                        for (ModelModifier.AfterBakeBlock modifier : modifiers) {
                            model = modifier.modifyModelAfterBake(model, context);
                        }
                        return model;
                    });
}
