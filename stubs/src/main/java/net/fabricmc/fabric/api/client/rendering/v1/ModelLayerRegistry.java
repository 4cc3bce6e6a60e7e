// Stand-in for Fabric's ModelLayerRegistry: registers a mod's entity model layer definitions.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        // Built once here; Fabric calls the provider whenever entity models load.
        EntityModelSet.LAYERS.put(location, provider.createModelData());
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createModelData();
    }
}
