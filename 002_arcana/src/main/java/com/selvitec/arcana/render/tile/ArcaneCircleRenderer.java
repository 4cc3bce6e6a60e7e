package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.ChaliceOfDawnArcaneCircleTileEntity;
import com.selvitec.arcana.util.UnorderedList;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws every arcane circle block: the circle itself (turning while no redstone signal reaches
 * it, green when drawn by the fae), the spell cloth under it, and the catalysts laid on a blank
 * circle. The chalice of dawn adds its floating cup, and the scrying circle a small image of its
 * target among the blocks around it.
 */
public class ArcaneCircleRenderer implements BlockEntityRenderer<ArcaneCircleTileEntity, ArcaneCircleRenderer.CircleState> {
    private static final String CIRCLE_SCOPE = "arcane_circle_block";
    private static final String CUP_SCOPE = "arcane_circle_cup";
    private static final int LIGHT = 240;

    private final ItemModelResolver itemModelResolver;

    public ArcaneCircleRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public CircleState createRenderState() {
        return new CircleState();
    }

    @Override
    public void extractRenderState(ArcaneCircleTileEntity blockEntity, CircleState state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // The state object is reused, so its lists start empty each time.
        state.order.clear();
        state.scryBlocks.clear();
        state.itemPreview = blockEntity.getLevel() == null;
        state.on = state.itemPreview || !blockEntity.getLevel().hasNeighborSignal(blockEntity.getBlockPos());
        state.fay = blockEntity.isFay();
        state.cloth = blockEntity.hasCloth();
        state.partialTicks = partialTicks;
        state.time = blockEntity.getLevel() != null ? blockEntity.getLevel().getGameTime() : 0;

        UnorderedList catalysts = blockEntity.getCatalysts();
        if (catalysts != null) {
            state.order.addAll(catalysts.getOrder());
        }
        while (state.catalystModels.size() < state.order.size()) {
            state.catalystModels.add(new ItemStackRenderState());
        }
        for (int i = 0; i < state.order.size(); i++) {
            PowderedCatalyst catalyst = ModItems.catalystMap.get(state.order.get(i));
            ItemStack stack = catalyst != null ? new ItemStack(catalyst) : ItemStack.EMPTY;
            itemModelResolver.updateForTopItem(state.catalystModels.get(i), stack, ItemDisplayContext.GROUND, blockEntity.getLevel(), null, i);
        }

        state.cup = blockEntity instanceof ChaliceOfDawnArcaneCircleTileEntity;
        // The cup bobs a tenth of a block around 0.6 above the circle.
        state.cupY = state.cup ? 0.6f + 0.1f * (float) Math.sin((state.time + partialTicks) * 0.08) : 0;

        state.scry = null;
        state.scryTargetPos = null;
        if (blockEntity instanceof ScryingArcaneCircleTileEntity scrying && scrying.scryTarget != null && scrying.targetPos != null) {
            state.scry = scrying.scryTarget;
            state.scryTargetPos = scrying.targetPos;
            if (scrying.lst != null) {
                for (ScryingArcaneCircleTileEntity.BlockPosInfo info : scrying.lst) {
                    state.scryBlocks.add(info.state);
                }
            }
        }
    }

    @Override
    public void submit(CircleState state, PoseStack matrix, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderBufferWrapper buffer = new RenderBufferWrapper.SubmitNodeCollectorWrapper(collector);
        // 720 ticks make a whole turn of both spins; wrapping there keeps the float exact.
        float time = state.time % 720 + state.partialTicks;

        matrix.pushPose();
        matrix.translate(0.5, 0.0, 0.5);

        if (state.cloth) {
            // The cloth lies just under the circle and covers the whole block.
            flatQuad(buffer, matrix, ArcaneCircleRenderType.createScopedArcaneCircleRenderType(CIRCLE_SCOPE, RenderUtils.beam, 1, false),
                    0.005f, 0.5f, 0.92f, 0.9f, 0.85f, 1f);
        }

        matrix.pushPose();
        // A live circle turns a degree every two ticks; a powered one stands still and fades.
        if (state.on) {
            RenderUtils.rotateQ(time * 0.5f, 0, 1, 0, matrix);
        }
        float r = state.fay ? 0.55f : 1f, g = 1f, b = state.fay ? 0.7f : 1f, a = state.on ? 1f : 0.45f;
        flatQuad(buffer, matrix, ArcaneCircleRenderType.createScopedArcaneCircleRenderType(CIRCLE_SCOPE, RenderUtils.arcane_circle, 0, false),
                0.015f, 0.5f, r, g, b, a);
        matrix.popPose();

        // Catalysts lie on the rim a third of a turn apart, flat on the circle.
        for (int i = 0; i < state.order.size() && i < state.catalystModels.size(); i++) {
            matrix.pushPose();
            RenderUtils.rotateQ(i * 120f, 0, 1, 0, matrix);
            matrix.translate(0, 0.03, 0.3);
            RenderUtils.rotateQ(90, 1, 0, 0, matrix);
            matrix.scale(0.35f, 0.35f, 0.35f);
            state.catalystModels.get(i).submit(matrix, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            matrix.popPose();
        }

        if (state.cup) {
            renderCup(buffer, matrix, state.cupY, time);
        }

        if (state.scry != null && state.scryTargetPos != null) {
            renderScry(state, matrix, collector, camera);
        }

        matrix.popPose();
    }

    /**
     * A square quad of half-size half lying at height y, centred on the block.
     */
    private static void flatQuad(RenderBufferWrapper buffer, PoseStack matrix, RenderType type, float y, float half,
                                 float r, float g, float b, float a) {
        buffer.submit(matrix, type, (pose, consumer) -> {
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, -half, y, -half, 0, 0, LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, -half, y, half, 0, 1, LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, half, y, half, 1, 1, LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, half, y, -half, 1, 0, LIGHT, LIGHT);
        });
    }

    /**
     * The chalice: a golden bowl flaring upwards from a thin stem, turning slowly.
     */
    private static void renderCup(RenderBufferWrapper buffer, PoseStack matrix, float cupY, float time) {
        matrix.pushPose();
        RenderUtils.rotateQ(time * 2f, 0, 1, 0, matrix);
        RenderType type = ArcaneCircleRenderType.createScopedRunesRenderType(CUP_SCOPE, RenderUtils.beam, 0);
        float r = 1f, g = 0.86f, b = 0.47f, a = 0.9f;
        buffer.submit(matrix, type, (pose, consumer) -> {
            PoseStack local = new PoseStack();
            local.last().set(pose);
            // A negative flatness makes the outer edge rise, so the band opens upwards as a bowl.
            RenderUtils.renderRing(local, rt -> consumer, cupY, -60, 0.04f, 0.22f, 24, LIGHT, LIGHT, r, g, b, a, type, true);
            // The stem hangs straight down from the bowl's foot.
            RenderUtils.renderRing(local, rt -> consumer, cupY, 90, 0.02f, 0.25f, 12, LIGHT, LIGHT, r, g, b, a, type, true);
        });
        matrix.popPose();
    }

    /**
     * A quarter-scale image of the scried target standing among the blocks that surrounded it,
     * floating above the circle. The blocks come in the order the scrying circle stored them:
     * x, then z, then y, over the target's surroundings.
     */
    private static void renderScry(ArcaneCircleState state, PoseStack matrix, SubmitNodeCollector collector, CameraRenderState camera) {
        Vec3 target = state.scryTargetPos;
        matrix.pushPose();
        matrix.translate(0, 1.0, 0);
        matrix.scale(0.25f, 0.25f, 0.25f);

        int index = 0;
        for (int i = (int) Math.floor(target.x - 1); i <= target.x + 1; i++) {
            for (int j = (int) Math.floor(target.z - 1); j <= target.z + 1; j++) {
                for (int k = (int) Math.floor(target.y - 1); k <= target.y + 2; k++) {
                    BlockState block = index < state.scryBlocks.size() ? state.scryBlocks.get(index) : null;
                    index++;
                    if (block == null || block.isAir()) {
                        continue;
                    }
                    matrix.pushPose();
                    matrix.translate(i - target.x, k - target.y, j - target.z);
                    collector.submitBlock(matrix, block, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
                    matrix.popPose();
                }
            }
        }

        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderState entityState = dispatcher.extractEntity(state.scry, state.partialTicks);
        entityState.lightCoords = state.lightCoords;
        entityState.nameTag = null;
        entityState.shadowRadius = 0.0F;
        dispatcher.submit(entityState, camera, 0, 0, 0, matrix, collector);
        matrix.popPose();
    }

    /**
     * The circle's snapshot plus one item model per catalyst, refilled on every extract.
     * Catalysts are drawn on the circle in the order they were added.
     */
    public static class CircleState extends ArcaneCircleState {
        public final List<ItemStackRenderState> catalystModels = new ArrayList<>();
    }
}
