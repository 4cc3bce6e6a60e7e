// Stand-in for Minecraft's BlockEntityRenderDispatcher: finds each block entity type's renderer (built from the registered providers on first use) and submits render states.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BlockEntityRenderDispatcher {
    /** Providers by block entity type, filled by BlockEntityRendererRegistry. */
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new LinkedHashMap<>();

    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context;

    public BlockEntityRenderDispatcher(EntityRenderDispatcher entityRenderer, ItemModelResolver itemModelResolver, EntityModelSet modelSet) {
        this.context = new BlockEntityRendererProvider.Context(this, entityRenderer, itemModelResolver, modelSet);
    }

    /** The renderer for the block entity's type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E, S>) getRenderer(blockEntity.getType());
    }

    private BlockEntityRenderer<?, ?> getRenderer(BlockEntityType<?> type) {
        BlockEntityRenderer<?, ?> renderer = renderers.get(type);
        if (renderer == null && PROVIDERS.containsKey(type)) {
            renderer = PROVIDERS.get(type).create(context);
            renderers.put(type, renderer);
        }
        return renderer;
    }

    /** Submits the state through its type's renderer, if the type has one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends BlockEntityRenderState> void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer renderer = state.blockEntityType == null ? null : getRenderer(state.blockEntityType);
        if (renderer != null) {
            renderer.submit(state, poseStack, collector, camera);
        }
    }
}
