// Stand-in for Fabric's WrapperBlockStateModel: a block state model that hands everything to the model it wraps.
package net.fabricmc.fabric.api.client.model.loading.v1.wrapper;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

import java.util.List;

public abstract class WrapperBlockStateModel implements BlockStateModel {
    protected BlockStateModel wrapped;

    protected WrapperBlockStateModel() {
    }

    protected WrapperBlockStateModel(BlockStateModel wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        wrapped.collectParts(random, output);
    }

    @Override
    public void emitQuads(net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter emitter,
            net.minecraft.client.renderer.block.BlockAndTintGetter blockView, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, RandomSource random,
            java.util.function.Predicate<net.minecraft.core.Direction> cullTest) {
        wrapped.emitQuads(emitter, blockView, pos, state, random, cullTest);
    }

    @Override
    public TextureAtlasSprite particleIcon() {
        return wrapped.particleIcon();
    }
}
