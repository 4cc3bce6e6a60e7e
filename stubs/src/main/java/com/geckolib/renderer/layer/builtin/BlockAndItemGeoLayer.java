// Stand-in for GeckoLib's BlockAndItemGeoLayer: draws blocks or item stacks at chosen bones of a GeckoLib model.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;
import java.util.function.BiConsumer;

public class BlockAndItemGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    /** The bones and what to draw at them, captured for the frame. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static final DataTicket<List<RenderData>> CONTENTS = (DataTicket) DataTicket.create("geckolib_block_item_contents", List.class);

    protected final BlockModelResolver blockModelResolver = new BlockModelResolver();

    public BlockAndItemGeoLayer(EntityRendererProvider.Context context, GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    /** What is drawn at which bones this frame; none by default. */
    protected List<RenderData> getRelevantBones(T animatable, O relatedObject, R renderState, float partialTick) {
        return List.of();
    }

    @Override
    public void addRenderData(T animatable, O relatedObject, R renderState, float partialTick) {
        List<RenderData> data = getRelevantBones(animatable, relatedObject, renderState, partialTick);
        if (!data.isEmpty()) renderState.addGeckolibData(CONTENTS, data);
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> perBoneRenderConsumer) {
        List<RenderData> data = renderPassInfo.getGeckolibData(CONTENTS);
        if (data == null) return;
        for (RenderData entry : data) {
            renderPassInfo.model().getBone(entry.boneName()).ifPresent(bone -> perBoneRenderConsumer.accept(bone,
                    (info, b, collector) -> entry.modelState().ifRight(state -> {
                        if (state instanceof BlockModelRenderState block) {
                            submitBlockRender(info.poseStack(), b, block, info.renderState(), collector, info.packedLight());
                        }
                    })));
        }
    }

    protected void submitBlockRender(PoseStack poseStack, GeoBone bone, BlockModelRenderState blockState, R renderState,
                                     SubmitNodeCollector collector, int packedLight) {
        blockState.submit(poseStack, collector, packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
    }

    /** One bone and the item (left) or block (right) model state drawn there. */
    public record RenderData(String boneName, Either<ItemStackRenderState, Object> modelState) {
        public static RenderData block(String boneName, BlockModelRenderState state) {
            return new RenderData(boneName, Either.right(state));
        }

        public static RenderData item(String boneName, ItemStackRenderState state) {
            return new RenderData(boneName, Either.left(state));
        }
    }

    /** Fills a block model state for a block in a display context. */
    public static class BlockModelResolver {
        public void update(BlockModelRenderState renderState, BlockState blockState, BlockDisplayContext context) {
            renderState.setBlockState(blockState);
        }
    }
}
