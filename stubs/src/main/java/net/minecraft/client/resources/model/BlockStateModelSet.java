// Stand-in for Minecraft's BlockStateModelSet: the baked model of every block state; with no model files loaded, each state's particle sprite is named after its block (block/<path>).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    /** A particle texture: the sprite, and whether it is drawn translucent regardless of its pixels. */
    public record ParticleMaterial(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }

    /** The sprite particles (and stand-ins such as doors' faces) of this state use. */
    public ParticleMaterial getParticleMaterial(BlockState state) {
        Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Identifier sprite = block == null ? Identifier.withDefaultNamespace("missingno")
                : Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath());
        return new ParticleMaterial(new TextureAtlasSprite(sprite, 0.0F, 1.0F, 0.0F, 1.0F), false);
    }
}
