package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/**
 * Stages the cinematic scene's 3D geometry into the {@link ScenePass} storage.
 *
 * <p>{@link #beginLevel} captures the camera, frustum and picking matrices;
 * {@link #collect} then runs once per frame from {@link ScenePass#render}.
 */
public final class SceneRenderer {
    private static boolean inLevel;
    private static boolean drawing;
    private static Camera levelCamera;
    /**
     * Built from identity matrices so the field is never null before the first beginLevel replaces
     * it.
     */
    private static Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f());

    private SceneRenderer() {}

    /** Outlines the shape of the resolved neighbor block. */
    private static void outlineNeighbor(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ClientLevel level) {
        if (Scene.neighbor == null) return;
        VoxelShape shape = level.getBlockState(Scene.neighbor).getShape(level, Scene.neighbor);
        // bounds() has no box for an empty shape, so empty shapes such as air are skipped first.
        if (shape.isEmpty()) return;
        // The box is made camera-relative because the pose stack starts at identity. For a full
        // cube at (10, 64, -3) with the camera at (10.5, 65.6, -2.5), it is grown by 0.004 per
        // side, and its minimum corner becomes (-0.504, -1.604, -0.504).
        AABB box = shape.bounds().move(Scene.neighbor).inflate(0.004).move(-cam.x, -cam.y, -cam.z);
        buffers.collector().submitShapeOutline(pose, Shapes.create(box), RenderTypes.lines(), 0xBFFFE099, 2.5F, false);
    }

    public static void beginLevel(Camera camera, Matrix4f view, Matrix4f projection) {
        // Picking takes the same view and projection as this frame's culling and drawing.
        Picking.capture(projection, view, camera.position());
        SceneRenderer.levelCamera = camera;
        SceneRenderer.frustum = new Frustum(view, projection);
        Vec3 cam = camera.position();
        // Culling checks are made relative to the camera position.
        SceneRenderer.frustum.prepare(cam.x, cam.y, cam.z);
        SceneRenderer.inLevel = true;
    }

    public static void endLevel() {
        SceneRenderer.inLevel = false;
    }

    /**
     * Stages the scene geometry into the {@link ScenePass} storage. Called once
     * per frame from {@link ScenePass#render}.
     */
    static void collect() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level, or before any beginLevel, nothing is collected and no new collection is
        // started.
        if (level == null || SceneRenderer.levelCamera == null) return;
        Camera camera = SceneRenderer.levelCamera;
        Vec3 cam = camera.position();
        PoseStack pose = new PoseStack();
        SubmitBuffers buffers = ScenePass.begin();

        // Per-frame scene interaction, updated before anything reads it.
        Scene.updateCursor();
        Hands.update(cam, camera.yRot());

        BrewingBottles.renderAll(pose, buffers, cam, level);
        TableRenderer.renderAll(pose, buffers, cam, frustum, level);
        FurnaceRenderer.renderAll(pose, buffers, cam, frustum, level);
        EnchantRenderer.renderAll(pose, buffers, camera, frustum, level);
        MenuRenderer.renderAll(pose, buffers, camera, frustum, level);
        ShelfBooks.renderAll(pose, buffers, camera, frustum, level);
        ShelfLayoutBooks.renderAll(pose, buffers, camera, frustum, level);
        Fx.renderSparks(pose, buffers, camera, Scene.frameDt);

        // Scene station: world and neighbor outline while active, then the body and hands.
        ClientStation present = Scene.station;
        if (Scene.active() && present != null) {
            int light = LightCoordsUtil.getLightCoords(level, present.lightPos());
            // World geometry and the neighbor outline appear only in the ACTIVE phase. The body
            // and hands appear in any active phase unless free look shows the body.
            if (Scene.phase == Scene.Phase.ACTIVE) {
                present.renderWorld(pose, buffers, cam, light);
                outlineNeighbor(pose, buffers, cam, level);
            }
            if (!FreeLook.showsBody()) {
                present.renderBody(pose, buffers, cam, light);
                Hands.render(pose, buffers, cam, camera.yRot(), light);
            }
        }

        // Flush everything staged into the pass storage.
        buffers.submit(ScenePass.store());
    }
}
