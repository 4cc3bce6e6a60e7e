// Stand-in for Minecraft's ResolvedModel: a model file with its parents resolved. The game's model files are not part of the stand-in, so a model has no geometry and bakes to no quads.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

public record ResolvedModel(Identifier id) {
    public TextureSlots getTopTextureSlots() {
        return TextureSlots.EMPTY;
    }

    public QuadCollection bakeTopGeometry(TextureSlots slots, ModelBaker baker, BlockModelRotation rotation) {
        return QuadCollection.EMPTY;
    }
}
