// Stand-in for Minecraft's BlockStateModel: a block state's baked model, which picks its parts for a random seed.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

import java.util.ArrayList;
import java.util.List;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> output);

    default List<BlockStateModelPart> collectParts(RandomSource random) {
        List<BlockStateModelPart> output = new ArrayList<>();
        collectParts(random, output);
        return output;
    }

    TextureAtlasSprite particleIcon();
}
