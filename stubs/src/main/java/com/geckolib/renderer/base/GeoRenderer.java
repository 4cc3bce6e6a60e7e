// Stand-in for GeckoLib's GeoRenderer: what every GeckoLib renderer does for a pass: capture state, pose bones, submit the model and its layers.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import org.joml.Quaternionf;

import java.util.List;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T, O, R>> getRenderLayers();

    /** Copies what the pass needs from the animatable into the state. */
    default void captureDefaultRenderState(T animatable, O relatedObject, R renderState, float partialTick) {
        renderState.addGeckolibData(DataTickets.PARTIAL_TICK, partialTick);
        renderState.addGeckolibData(DataTickets.TICK, animatable.getTick(relatedObject) + partialTick);
        if (!renderState.hasGeckolibData(DataTickets.RENDER_COLOR)) renderState.addGeckolibData(DataTickets.RENDER_COLOR, 0xFFFFFFFF);
        if (!renderState.hasGeckolibData(DataTickets.PACKED_OVERLAY)) renderState.addGeckolibData(DataTickets.PACKED_OVERLAY, OverlayTexture.NO_OVERLAY);
    }

    default void addRenderData(T animatable, O relatedObject, R renderState, float partialTick) {
    }

    /** Changes bone snapshots before the model is drawn. */
    default void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
    }

    default void preRenderPass(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
    }

    default Identifier getTextureLocation(R renderState) {
        return getGeoModel().getTextureResource(renderState);
    }

    default RenderType getRenderType(R renderState, Identifier texture) {
        // This stub defaults to the back-face-culling entityCutout type, while GeckoLib's
        // GeoRenderer defaults to entityCutoutNoCull, so faces seen from behind are dropped here.
        return RenderTypes.entityCutout(texture);
    }

    /** Submits the model: one custom geometry node that writes every cube of every bone. */
    default void submitRenderTasks(RenderPassInfo<R> renderPassInfo, OrderedSubmitNodeCollector collector, RenderType renderType) {
        if (!renderPassInfo.willRender()) return;
        BakedGeoModel model = renderPassInfo.model();
        BoneSnapshots snapshots = renderPassInfo.getGeckolibData(GeoRendererHelper.SNAPSHOTS);
        int light = renderPassInfo.packedLight();
        int overlay = renderPassInfo.getOrDefaultGeckolibData(DataTickets.PACKED_OVERLAY, OverlayTexture.NO_OVERLAY);
        int color = renderPassInfo.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, 0xFFFFFFFF);
        collector.submitCustomGeometry(renderPassInfo.poseStack(), renderType, (pose, buffer) -> {
            PoseStack stack = new PoseStack();
            stack.last().pose().set(pose.pose());
            stack.last().normal().set(pose.normal());
            for (GeoBone bone : model.topLevelBones()) GeoRendererHelper.renderBone(stack, bone, snapshots, buffer, light, overlay, color);
        });
    }

    /** Shared helpers of the default pass. */
    final class GeoRendererHelper {
        public static final com.geckolib.constant.dataticket.DataTicket<BoneSnapshots> SNAPSHOTS =
                com.geckolib.constant.dataticket.DataTicket.create("geckolib_bone_snapshots", BoneSnapshots.class);

        private GeoRendererHelper() {
        }

        static void renderBone(PoseStack stack, GeoBone bone, BoneSnapshots snapshots, VertexConsumer buffer, int light, int overlay, int color) {
            BoneSnapshot snap = snapshots == null ? null : snapshots.get(bone);
            stack.pushPose();
            if (snap != null) stack.translate(-snap.getTranslateX() / 16f, snap.getTranslateY() / 16f, snap.getTranslateZ() / 16f);
            bone.translateToPivotPoint(stack);
            float rx = bone.baseRotX() + (snap == null ? 0 : snap.getRotX());
            float ry = bone.baseRotY() + (snap == null ? 0 : snap.getRotY());
            float rz = bone.baseRotZ() + (snap == null ? 0 : snap.getRotZ());
            if (rx != 0 || ry != 0 || rz != 0) stack.mulPose(new Quaternionf().rotationZYX(rz, ry, rx));
            if (snap != null) stack.scale(snap.getScaleX(), snap.getScaleY(), snap.getScaleZ());
            bone.translateAwayFromPivotPoint(stack);
            boolean hidden = snap != null && snap.getScaleX() == 0 && snap.getScaleY() == 0 && snap.getScaleZ() == 0;
            if (!hidden && !(snap != null && snap.isHidden()) && bone instanceof CuboidGeoBone cuboid) {
                for (GeoCube cube : cuboid.cubes) cube.render(stack, buffer, light, overlay, color);
            }
            if (!hidden && !(snap != null && snap.isHidingChildren())) {
                for (GeoBone child : bone.children()) renderBone(stack, child, snapshots, buffer, light, overlay, color);
            }
            stack.popPose();
        }
    }
}
