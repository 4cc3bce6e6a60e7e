// Stand-in for Fabric's BlockEntityRendererRegistry: pairs block entity types with the providers their renderers are built from.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends E> type, BlockEntityRendererProvider<E, S> provider) {
        BlockEntityRenderDispatcher.PROVIDERS.put(type, provider);
    }
}
