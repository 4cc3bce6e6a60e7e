// Stand-in for GeckoLib's RenderPassInfo: what one render pass of a GeckoLib renderer works with (state, pose, model, light, camera).
package com.geckolib.renderer.base;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import java.util.LinkedHashMap;
import java.util.Map;

public class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    private final PoseStack poseStack;
    private final BakedGeoModel model;
    private final int packedLight;
    private final CameraRenderState cameraState;
    private boolean willRender = true;
    private final Map<String, BonePositionListener> bonePositionListeners = new LinkedHashMap<>();

    public RenderPassInfo(R renderState, PoseStack poseStack, BakedGeoModel model, int packedLight, CameraRenderState cameraState) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.model = model;
        this.packedLight = packedLight;
        this.cameraState = cameraState == null ? new CameraRenderState() : cameraState;
    }

    public R renderState() {
        return renderState;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public BakedGeoModel model() {
        return model;
    }

    public int packedLight() {
        return packedLight;
    }

    public CameraRenderState cameraState() {
        return cameraState;
    }

    /** False when the pass is culled (invisible entity): layers and tasks then draw nothing. */
    public boolean willRender() {
        return willRender;
    }

    public void setWillRender(boolean willRender) {
        this.willRender = willRender;
    }

    public <D> D getGeckolibData(DataTicket<D> ticket) {
        return renderState.getGeckolibData(ticket);
    }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        return renderState.getOrDefaultGeckolibData(ticket, defaultValue);
    }

    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        renderState.addGeckolibData(ticket, data);
    }

    /** Asks to be told the named bone's positions when the pass reaches it. */
    public void addBonePositionListener(String boneName, BonePositionListener listener) {
        bonePositionListeners.merge(boneName, listener, (a, b) -> (l, m, w) -> {
            a.accept(l, m, w);
            b.accept(l, m, w);
        });
    }

    public Map<String, BonePositionListener> bonePositionListeners() {
        return bonePositionListeners;
    }

    /** Receives a bone's position relative to the model, the model's origin, and in the world. */
    @FunctionalInterface
    public interface BonePositionListener {
        void accept(Vec3 localPos, Vec3 modelPos, Vec3 worldPos);
    }
}
