/*
 * Renders a stone spike by placing a block model at every bone of its Geckolib model whose name
 * contains "block"; the bone geometry itself is never submitted. The nested Model returns the same
 * model, animation and texture for every spike. Each frame addRenderData asks getRelevantBones for
 * the bone list. That list is built once per spike by walking the bone tree, kept in a weak map,
 * and refreshed with the spike's current block every frame. submitBlockRender then draws each
 * block centred on its bone pivot.
 */
package com.selvitec.client.creature.effect;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/** 石刺渲染：只呈现模型骨骼上的方块，模型本身不绘制. */
public class StoneSpikeRenderer extends GeoEntityRenderer<StoneSpikeEntity, EntityRenderState> {

    /**
     * Attaching the block layer here matters because submitRenderTasks draws nothing, so this
     * layer supplies every visible part of the spike.
     */
    public StoneSpikeRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        withRenderLayer(new BlockLayer(context, this));
    }

    @Override
    protected float calculateYRot(final StoneSpikeEntity spike, final float yaw, final float partialTick) {
        // Ignores the passed yaw and interpolates from last tick's yaw to the current one along
        // the shorter arc, e.g. 350 to 10 at partialTick 0.5 gives 360 rather than 180.
        return Mth.rotLerp(partialTick, spike.yRotO, spike.getYRot());
    }

    @Override
    public void submitRenderTasks(final RenderPassInfo<EntityRenderState> info, final OrderedSubmitNodeCollector collector, final RenderType renderType) {
        // intentionally empty: the base model is not submitted, only the block layer draws
    }

    /**
     * Every lookup ignores its argument and returns a constant, so all spikes share one model, one
     * animation file and the dirt texture.
     */
    static final class Model extends GeoModel<StoneSpikeEntity> {
        private static final Identifier MODEL = SelvitecMaxMod.id("entity/stone_spike");
        private static final Identifier ANIMATIONS = SelvitecMaxMod.id("entity/stone_spike");
        private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/block/dirt.png");

        public Identifier getModelResource(final GeoRenderState state) {
            return MODEL;
        }

        public Identifier getTextureResource(final GeoRenderState state) {
            return TEXTURE;
        }

        @Override
        public Identifier getAnimationResource(final StoneSpikeEntity animatable) {
            return ANIMATIONS;
        }
    }

    /** 把石刺的方块呈现到名称含 "block" 的骨骼上. */
    static final class BlockLayer extends BlockAndItemGeoLayer<StoneSpikeEntity, Void, EntityRenderState> {
        private static final BlockDisplayContext DISPLAY = BlockDisplayContext.create();
        /**
         * Each spike's bone list is reused across frames, and its BlockModelRenderState objects
         * are updated in place. The weak keys let an entry disappear once the spike entity is no
         * longer referenced, with no explicit removal.
         */
        private final Map<StoneSpikeEntity, List<RenderData>> kept = new WeakHashMap<>();

        BlockLayer(final EntityRendererProvider.Context context, final GeoRenderer<StoneSpikeEntity, Void, EntityRenderState> renderer) {
            super(context, renderer);
        }

        @Override
        protected List<RenderData> getRelevantBones(
            final StoneSpikeEntity spike, final Void relatedObject, final EntityRenderState state, final float partialTick) {
            final BlockState block = spike.getBlock();
            List<RenderData> data = this.kept.get(spike);
            if (data == null) {
                data = new ArrayList<>();
                // While resources are still loading this can be the missing-model placeholder. The
                // list built from it is returned but not stored, so the next frame rebuilds from
                // the real model.
                final BakedGeoModel model = this.getDefaultBakedModel(state);
                for (final GeoBone bone : model.topLevelBones()) {
                    collect(bone, data);
                }

                // only cache once the real model has loaded
                if (!model.isMissingno()) this.kept.put(spike, data);
            }

            // This runs every frame, including on cache hits, so a change in the spike's block
            // shows without rebuilding the list; orElseThrow holds because collect only creates
            // block entries.
            for (final RenderData entry : data) {
                this.blockModelResolver.update((BlockModelRenderState) entry.modelState().right().orElseThrow(), block, DISPLAY);
            }

            return data;
        }

        /**
         * Depth-first, parent before children; the match is a substring test, so "block" and
         * "top_block_2" both qualify, and a matching bone's children are still searched for their
         * own blocks.
         */
        private static void collect(final GeoBone bone, final List<RenderData> out) {
            if (bone.name().contains("block")) out.add(RenderData.block(bone.name(), new BlockModelRenderState()));
            for (final GeoBone child : bone.children()) collect(child, out);
        }

        @Override
        public void addRenderData(final StoneSpikeEntity spike, final Void relatedObject, final EntityRenderState state, final float partialTick) {
            // An empty list (no block bones) attaches nothing to the render state.
            final List<RenderData> data = this.getRelevantBones(spike, relatedObject, state, partialTick);
            if (!data.isEmpty()) ((GeoRenderState) state).addGeckolibData(CONTENTS, data);
        }

        @Override
        protected void submitBlockRender(
            final PoseStack poseStack,
            final GeoBone bone,
            final BlockModelRenderState blockState,
            final EntityRenderState state,
            final SubmitNodeCollector collector,
            final int packedLight) {
            // centre the block horizontally on the bone pivot
            poseStack.pushPose();
            // A block model spans 0 to 1 on x and z from its corner, so shifting by -0.5 puts its
            // centre on the bone pivot with its base at pivot height; push and pop keep the shift
            // from carrying over to the next bone.
            poseStack.translate(-0.5F, 0, -0.5F);
            blockState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
    }
}
