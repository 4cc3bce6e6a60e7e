// Stand-in for the pass logic inside GeckoLib's renderers: runs controllers, poses bones, submits the model, its layers and per-bone tasks.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;

public final class GeoRenderPass {
    private GeoRenderPass() {
    }

    /** Lets every controller of the instance choose its animation for this frame. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void processControllers(GeoAnimatable animatable, long instanceId, double tick, boolean moving) {
        var manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (Object c : manager.getAnimationControllers().values()) {
            ((AnimationController) c).process(animatable, tick, moving);
        }
    }

    public static <T extends GeoAnimatable, O, R extends GeoRenderState> void run(
            GeoRenderer<T, O, R> renderer, R state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, int packedLight, boolean visible) {
        GeoModel<T> geoModel = renderer.getGeoModel();
        BakedGeoModel model = geoModel.getBakedModel(geoModel.getModelResource(state));
        RenderPassInfo<R> info = new RenderPassInfo<>(state, poseStack, model, packedLight, camera);
        info.setWillRender(visible);
        BoneSnapshots snapshots = new BoneSnapshots(model);
        state.addGeckolibData(GeoRenderer.GeoRendererHelper.SNAPSHOTS, snapshots);
        renderer.adjustModelBonesForRender(info, snapshots);
        renderer.preRenderPass(info, collector);
        poseStack.pushPose();
        renderer.submitRenderTasks(info, collector, renderer.getRenderType(state, renderer.getTextureLocation(state)));
        List<GeoRenderLayer<T, O, R>> layers = renderer.getRenderLayers();
        if (visible) {
            for (GeoRenderLayer<T, O, R> layer : layers) layer.submitRenderTask(info, collector);
            for (GeoRenderLayer<T, O, R> layer : layers) {
                layer.addPerBoneRender(info, (bone, task) -> {
                    poseStack.pushPose();
                    applyChain(poseStack, bone, snapshots);
                    task.submitRenderTask(info, bone, collector);
                    poseStack.popPose();
                });
            }
        }
        info.bonePositionListeners().forEach((name, listener) -> model.getBone(name).ifPresent(bone -> {
            PoseStack at = new PoseStack();
            applyChain(at, bone, snapshots);
            Vector3f pivot = at.last().pose().transformPosition(bone.pivotX() / 16f, bone.pivotY() / 16f, bone.pivotZ() / 16f, new Vector3f());
            Vector3f moved = poseStack.last().pose().transformPosition(pivot.x, pivot.y, pivot.z, new Vector3f());
            Vec3 local = new Vec3(bone.pivotX() / 16f, bone.pivotY() / 16f, bone.pivotZ() / 16f);
            Vec3 modelPos = new Vec3(pivot.x, pivot.y, pivot.z);
            Vec3 world = state instanceof EntityRenderState es ? new Vec3(es.x + moved.x, es.y + moved.y, es.z + moved.z)
                    : new Vec3(moved.x, moved.y, moved.z);
            listener.accept(local, modelPos, world);
        }));
        poseStack.popPose();
    }

    /** Applies the poses of the bone's ancestors and the bone itself, root first. */
    public static void applyChain(PoseStack poseStack, GeoBone bone, BoneSnapshots snapshots) {
        List<GeoBone> chain = new ArrayList<>();
        for (GeoBone b = bone; b != null; b = b.parent()) chain.addFirst(b);
        for (GeoBone b : chain) {
            BoneSnapshot snap = snapshots == null ? null : snapshots.get(b);
            if (snap != null) poseStack.translate(-snap.getTranslateX() / 16f, snap.getTranslateY() / 16f, snap.getTranslateZ() / 16f);
            b.translateToPivotPoint(poseStack);
            float rx = b.baseRotX() + (snap == null ? 0 : snap.getRotX());
            float ry = b.baseRotY() + (snap == null ? 0 : snap.getRotY());
            float rz = b.baseRotZ() + (snap == null ? 0 : snap.getRotZ());
            if (rx != 0 || ry != 0 || rz != 0) poseStack.mulPose(new Quaternionf().rotationZYX(rz, ry, rx));
            if (snap != null) poseStack.scale(snap.getScaleX(), snap.getScaleY(), snap.getScaleZ());
            b.translateAwayFromPivotPoint(poseStack);
        }
    }
}
