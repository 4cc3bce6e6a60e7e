// Stand-in for Minecraft's EntityModelSet: the model layer definitions by name, baked into parts on request.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.geom.builders.LayerDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /** Definitions the mods registered (Fabric's ModelLayerRegistry). */
    public static final Map<ModelLayerLocation, LayerDefinition> LAYERS = new HashMap<>();

    /**
     * Bakes a registered layer. The game's own layers are not rebuilt by the stand-in, so one of
     * them bakes to an empty part; a mod layer that was never registered fails as in the game.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        LayerDefinition definition = LAYERS.get(layer);
        if (definition != null) {
            return definition.bakeRoot();
        }
        if (layer.model().getNamespace().equals("minecraft")) {
            return new ModelPart(List.of(), new HashMap<>());
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }
}
