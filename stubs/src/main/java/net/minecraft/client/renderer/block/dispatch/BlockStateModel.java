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

    /**
     * What Fabric's renderer API adds (FabricBlockStateModel): puts this model's quads for the block at
     * the position into the mesh; by default those of the parts collectParts picks, less the culled faces.
     */
    default void emitQuads(net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter emitter,
            net.minecraft.client.renderer.block.BlockAndTintGetter blockView, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, RandomSource random,
            java.util.function.Predicate<net.minecraft.core.Direction> cullTest) {
        for (BlockStateModelPart part : collectParts(random)) {
            for (net.minecraft.core.Direction direction : net.minecraft.core.Direction.values()) {
                if (cullTest.test(direction)) continue;
                for (var quad : part.getQuads(direction)) emitter.fromBakedQuad(quad).emit();
            }
            for (var quad : part.getQuads(null)) emitter.fromBakedQuad(quad).emit();
        }
    }
}
