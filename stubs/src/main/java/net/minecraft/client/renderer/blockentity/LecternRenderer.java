// Stand-in for Minecraft's LecternRenderer: draws the open book lying on a lectern that holds one.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;

public class LecternRenderer implements BlockEntityRenderer<LecternBlockEntity, LecternRenderState> {
    public LecternRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public LecternRenderState createRenderState() {
        return new LecternRenderState();
    }

    @Override
    public void extractRenderState(LecternBlockEntity lectern, LecternRenderState state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(lectern, state, partialTick, cameraPosition, breakProgress);
        // Missing properties give no book and no turn here; Minecraft's direct reads throw.
        state.hasBook = lectern.getBlockState().hasProperty(LecternBlock.HAS_BOOK) && lectern.getBlockState().getValue(LecternBlock.HAS_BOOK);
        state.yRot = lectern.getBlockState().hasProperty(LecternBlock.FACING)
                ? lectern.getBlockState().getValue(LecternBlock.FACING).getClockWise().toYRot() : 0.0F;
    }

    /** The book, as one block-sized piece at the lectern's top. */
    @Override
    public void submit(LecternRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.hasBook) return;
        pose.pushPose();
        pose.translate(0.5F, 1.0625F, 0.5F);
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-state.yRot));
        // A flat four-vertex rectangle in the lines type stands in for the book; Minecraft submits
        // its tilted open book model with the book texture.
        collector.submitCustomGeometry(pose, net.minecraft.client.renderer.rendertype.RenderTypes.lines(), (p, buffer) -> {
            buffer.addVertex(p, -0.3F, 0.0F, -0.2F);
            buffer.addVertex(p, 0.3F, 0.0F, -0.2F);
            buffer.addVertex(p, 0.3F, 0.0F, 0.2F);
            buffer.addVertex(p, -0.3F, 0.0F, 0.2F);
        });
        pose.popPose();
    }
}
