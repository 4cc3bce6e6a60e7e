// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer from what renderers share.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What every block entity renderer is built with. */
    record Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityRenderDispatcher entityRenderer,
                   ItemModelResolver itemModelResolver, EntityModelSet entityModelSet) {
        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation layer) {
            return entityModelSet.bakeLayer(layer);
        }
    }
}
