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
        // Each load has its own after-bake block hook, so a plugin run again does not add twice.
        blockStateModelSet.models.clear();
        blockStateModelSet.afterBake = net.fabricmc.fabric.api.event.EventFactory.createArrayBacked(
                net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier.AfterBakeBlock.class, modifiers -> (model, context) -> {
                    for (net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier.AfterBakeBlock modifier : modifiers) {
                        model = modifier.modifyModelAfterBake(model, context);
                    }
                    return model;
                });
        for (ModelLoadingPlugin plugin : List.copyOf(ModelLoadingPlugin.PLUGINS)) {
            plugin.initialize(new ModelLoadingPlugin.Context() {
                @Override
                public <T> void addModel(ExtraModelKey<T> key, UnbakedExtraModel<T> model) {
                    extraModels.put(key, model.bake(baker));
                }

                @Override
                public net.fabricmc.fabric.api.event.Event<net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake() {
                    return blockStateModelSet.afterBake;
                }
            });
        }
        pluginsLoaded = ModelLoadingPlugin.PLUGINS.size();
    }

    /** Loads again when plugins were registered since the last load. */
    private void reloadIfPluginsChanged() {
        if (pluginsLoaded != ModelLoadingPlugin.PLUGINS.size()) {
            reload();
        }
    }

    /** The baked extra model, or null when no plugin added the key. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getModel(ExtraModelKey<T> key) {
        reloadIfPluginsChanged();
        return (T) extraModels.get(key);
    }

    /** Item models by item id, each read from its definition on first use. */
    private final Map<net.minecraft.resources.Identifier, java.util.Optional<net.minecraft.client.renderer.item.ItemModel>> itemModels = new HashMap<>();

    /**
     * The model the item's definition (assets/<ns>/items/<id>.json) names, baked; null when the item
     * has none. The stand-in reads the special models (type minecraft:special), the only models it
     * can draw, and the select, condition and range_dispatch models that switch between them.
     */
    public net.minecraft.client.renderer.item.ItemModel getItemModel(net.minecraft.resources.Identifier item) {
        return itemModels.computeIfAbsent(item, id -> net.minecraft.client.Minecraft.getInstance().getResourceManager()
                .getResource(id.withPrefix("items/").withSuffix(".json")).map(ModelManager::readItemModel)).orElse(null);
    }

    private static net.minecraft.client.renderer.item.ItemModel readItemModel(net.minecraft.server.packs.resources.Resource resource) {
        try (java.io.Reader reader = resource.openAsReader()) {
            return readItemModel(com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * One model of a definition, baked; null for a type or property the stand-in does not read. The
     * condition reads minecraft:using_item and the range minecraft:use_duration, the only ones that
     * the shipped definitions name.
     */
    private static net.minecraft.client.renderer.item.ItemModel readItemModel(com.google.gson.JsonObject model) {
        String type = net.minecraft.resources.Identifier.parse(model.get("type").getAsString()) + " "
                + (model.has("property") ? net.minecraft.resources.Identifier.parse(model.get("property").getAsString()) : "");
        return switch (type) {
            case "minecraft:special " -> new net.minecraft.client.renderer.item.SpecialModelWrapper<>(net.minecraft.client.renderer.special.SpecialModelRenderers.CODEC
                    .parse(com.mojang.serialization.JsonOps.INSTANCE, model.get("model")).getOrThrow().bake(new net.minecraft.client.renderer.special.SpecialModelRenderer.BakingContext() {
                    }));
            case "minecraft:condition minecraft:using_item" -> {
                net.minecraft.client.renderer.item.ItemModel onTrue = readItemModel(model.getAsJsonObject("on_true"));
                net.minecraft.client.renderer.item.ItemModel onFalse = readItemModel(model.getAsJsonObject("on_false"));
                // True while the holder is using this very stack.
                yield (state, stack, resolver, context, level, owner, seed) -> {
                    net.minecraft.world.entity.LivingEntity entity = owner == null ? null : owner.asLivingEntity();
                    update(entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? onTrue : onFalse, state, stack, resolver, context, level, owner, seed);
                };
            }
            case "minecraft:range_dispatch minecraft:use_duration" -> {
                float scale = model.has("scale") ? model.get("scale").getAsFloat() : 1;
                java.util.TreeMap<Float, net.minecraft.client.renderer.item.ItemModel> entries = new java.util.TreeMap<>();
                for (com.google.gson.JsonElement entry : model.getAsJsonArray("entries")) {
                    entries.put(entry.getAsJsonObject().get("threshold").getAsFloat(), readItemModel(entry.getAsJsonObject().getAsJsonObject("model")));
                }
                net.minecraft.client.renderer.item.ItemModel fallback = model.has("fallback") ? readItemModel(model.getAsJsonObject("fallback")) : null;
                // The ticks the holder has used this very stack, scaled: the entry with the highest
                // threshold not above that draws, else the fallback.
                yield (state, stack, resolver, context, level, owner, seed) -> {
                    net.minecraft.world.entity.LivingEntity entity = owner == null ? null : owner.asLivingEntity();
                    int ticks = entity == null || entity.getUseItem() != stack ? 0 : stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
                    Map.Entry<Float, net.minecraft.client.renderer.item.ItemModel> entry = entries.floorEntry(ticks * scale);
                    update(entry == null ? fallback : entry.getValue(), state, stack, resolver, context, level, owner, seed);
                };
            }
            default -> type.startsWith("minecraft:select ") ? select(model, net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties.ID_MAPPER
                    .getValue(net.minecraft.resources.Identifier.parse(model.get("property").getAsString()))) : null;
        };
    }

    /**
     * A select model on a registered property (the view, or one a mod registers): the case that
     * lists the property's value for the stack and view draws, else the fallback.
     */
    private static <T> net.minecraft.client.renderer.item.ItemModel select(com.google.gson.JsonObject model,
            net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty.Type<?, T> type) {
        net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty<T> property =
                type.codec().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, model).getOrThrow();
        Map<T, net.minecraft.client.renderer.item.ItemModel> cases = new HashMap<>();
        for (com.google.gson.JsonElement element : model.getAsJsonArray("cases")) {
            net.minecraft.client.renderer.item.ItemModel caseModel = readItemModel(element.getAsJsonObject().getAsJsonObject("model"));
            com.google.gson.JsonElement when = element.getAsJsonObject().get("when");
            for (com.google.gson.JsonElement value : when.isJsonArray() ? when.getAsJsonArray() : java.util.List.of(when)) {
                cases.put(type.valueCodec().parse(com.mojang.serialization.JsonOps.INSTANCE, value).getOrThrow(), caseModel);
            }
        }
        net.minecraft.client.renderer.item.ItemModel fallback = model.has("fallback") ? readItemModel(model.getAsJsonObject("fallback")) : null;
        return (state, stack, resolver, context, level, owner, seed) -> update(
                cases.getOrDefault(property.get(stack, level, owner == null ? null : owner.asLivingEntity(), seed, context), fallback),
                state, stack, resolver, context, level, owner, seed);
    }

    private static void update(net.minecraft.client.renderer.item.ItemModel model, net.minecraft.client.renderer.item.ItemStackRenderState state,
            net.minecraft.world.item.ItemStack stack, net.minecraft.client.renderer.item.ItemModelResolver resolver, net.minecraft.world.item.ItemDisplayContext context,
            net.minecraft.client.multiplayer.ClientLevel level, net.minecraft.world.entity.ItemOwner owner, int seed) {
        if (model != null) model.update(state, stack, resolver, context, level, owner, seed);
    }

    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        reloadIfPluginsChanged();
        return blockStateModelSet;
    }
}
