// Stand-in for Minecraft's ModelLayers: the game's own model layer names the mods use.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation PARROT = register("parrot");

    private ModelLayers() {
    }

    private static ModelLayerLocation register(String path) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(path), "main");
    }
}
