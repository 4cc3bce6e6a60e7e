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

    /** Item models by item id, each read from its definition on first use. */
    private final Map<net.minecraft.resources.Identifier, java.util.Optional<net.minecraft.client.renderer.item.SpecialModelWrapper<?>>> itemModels = new HashMap<>();

    /**
     * The model the item's definition (assets/<ns>/items/<id>.json) names, baked; null when the item
     * has none. The stand-in reads only the special models (type minecraft:special), the only
     * models it can draw.
     */
    public net.minecraft.client.renderer.item.SpecialModelWrapper<?> getItemModel(net.minecraft.resources.Identifier item) {
        return itemModels.computeIfAbsent(item, id -> net.minecraft.client.Minecraft.getInstance().getResourceManager()
                .getResource(id.withPrefix("items/").withSuffix(".json")).map(ModelManager::readItemModel)).orElse(null);
    }

    private static net.minecraft.client.renderer.item.SpecialModelWrapper<?> readItemModel(net.minecraft.server.packs.resources.Resource resource) {
        try (java.io.Reader reader = resource.openAsReader()) {
            com.google.gson.JsonObject model = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
            if (!net.minecraft.resources.Identifier.parse(model.get("type").getAsString()).equals(net.minecraft.resources.Identifier.withDefaultNamespace("special"))) return null;
            net.minecraft.client.renderer.special.SpecialModelRenderer.Unbaked<?> unbaked = net.minecraft.client.renderer.special.SpecialModelRenderers.CODEC
                    .parse(com.mojang.serialization.JsonOps.INSTANCE, model.get("model")).getOrThrow();
            return new net.minecraft.client.renderer.item.SpecialModelWrapper<>(unbaked.bake(new net.minecraft.client.renderer.special.SpecialModelRenderer.BakingContext() {
            }));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
