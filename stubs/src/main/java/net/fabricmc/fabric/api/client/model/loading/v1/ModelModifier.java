// Stand-in for Fabric's ModelModifier: hooks that may replace models as they load; only the after-bake block hook is used.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    private ModelModifier() {
    }

    /** Replaces a block state's model after baking; returns the model to use. */
    @FunctionalInterface
    public interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        /** The block state whose model was baked. */
        interface Context {
            BlockState state();
        }
    }
}
