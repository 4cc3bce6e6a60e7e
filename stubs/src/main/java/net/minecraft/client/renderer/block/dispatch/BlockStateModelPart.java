// Stand-in for Minecraft's BlockStateModelPart: one baked piece of a block model, its quads by face.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import java.util.List;

public interface BlockStateModelPart {
    /** The quads on a face, or the unculled ones for a null direction. */
    List<BakedQuad> getQuads(Direction direction);

    boolean useAmbientOcclusion();

    TextureAtlasSprite particleIcon();
}
