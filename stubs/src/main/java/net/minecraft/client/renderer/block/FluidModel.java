// Stand-in for Minecraft's FluidModel: the textures and tint a fluid is drawn with.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

public final class FluidModel {
    private FluidModel() {
    }

    /** A fluid's still, flowing and overlay textures and its tint, before they are looked up. */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, Material overlayMaterial, BlockTintSource tintSource) {
    }
}
