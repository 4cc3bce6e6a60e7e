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

    /** The standing banner's cloth: a "flag" part twenty pixels wide and forty long. */
    public static final ModelLayerLocation STANDING_BANNER_FLAG = bannerFlag();

    private static ModelLayerLocation bannerFlag() {
        ModelLayerLocation layer = new ModelLayerLocation(Identifier.withDefaultNamespace("standing_banner"), "flag");
        net.minecraft.client.model.geom.builders.MeshDefinition mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        mesh.getRoot().addOrReplaceChild("flag",
                net.minecraft.client.model.geom.builders.CubeListBuilder.create().addBox(-10.0F, 0.0F, -2.0F, 20.0F, 40.0F, 1.0F),
                PartPose.offset(0.0F, -44.0F, 0.0F));
        EntityModelSet.LAYERS.put(layer, net.minecraft.client.model.geom.builders.LayerDefinition.create(mesh, 64, 64));
        return layer;
    }
}
