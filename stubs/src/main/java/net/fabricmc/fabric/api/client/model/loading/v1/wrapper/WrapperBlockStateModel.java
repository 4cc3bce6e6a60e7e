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
    public TextureAtlasSprite particleIcon() {
        return wrapped.particleIcon();
    }
}
