package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.VeilBlock;
import com.selvitec.door.VeilBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The veil walls: a grid of quads across the barrier. The texture is a vertical strip of
 * animation frames, so showing one frame is a matter of mapping one fiftieth of its height.
 */
public final class VeilRenderer implements BlockEntityRenderer<VeilBlockEntity, VeilRenderer.State> {

    private static final RenderType TYPE = RenderTypes.entityTranslucent(
            SelvitecMaxMod.id("textures/block/door/barrier_veil.png"));
    /** Frames in the texture strip; one frame is shown per game tick. */
    private static final int FRAMES = 50;
    /** Each panel is at most this wide/tall before the looping subdivides it. */
    private static final float TILE = 3f;
    /** Vertex alpha of the veil. */
    private static final int ALPHA = 50;
    /**
     * Packed light with block and sky light both at maximum, so the veil ignores world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public static final class State extends BlockEntityRenderState {
        boolean draw;
        int dx, dy, dz;
        /** The frame currently on screen. */
        int frame;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(VeilBlockEntity veil, State state, float partial,
                                   Vec3 camera, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(veil, state, partial, camera, crumbling);
        BlockPos origin = veil.origin();
        // Only the origin block entity draws, and it draws the whole wall.
        state.draw = veil.getBlockPos().equals(origin)
                && !veil.getBlockState().getValue(VeilBlock.OPEN)
                && veil.getLevel() != null;
        if (!state.draw) return;
        BlockPos far = veil.far();
        // The bounds are inclusive, hence the +1: an origin x of 10 and a far x of 14 give 5
        // blocks.
        state.dx = far.getX() - origin.getX() + 1;
        state.dy = far.getY() - origin.getY() + 1;
        state.dz = far.getZ() - origin.getZ() + 1;
        // One frame per tick, cycling 0 to 49: game time 1234 shows frame 34.
        state.frame = (int) (veil.getLevel().getGameTime() % FRAMES);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        if (!state.draw) return;
        // A wall one block thick on x is laid along z. Any other wall is drawn across x at z =
        // 0.5, so its dz is taken as one.
        boolean alongZ = state.dx == 1;
        float width = alongZ ? state.dz : state.dx;
        float height = state.dy;
        int frame = state.frame;
        collector.submitCustomGeometry(pose, TYPE, (last, vc) -> {
            // Panels step by TILE and the last is clipped: a width of 7 gives 0–3, 3–6 and 6–7.
            for (float a = 0; a < width; a += TILE) {
                for (float b = 0; b < height; b += TILE) {
                    float a1 = Math.min(width, a + TILE);
                    float b1 = Math.min(height, b + TILE);
                    // A clipped panel maps only its share of the texture rather than squashing it;
                    // a 1-wide panel takes u 0 to 1/3.
                    float u0 = 0, u1 = (a1 - a) / TILE;
                    // The strip is ordered top-down on the texture's v axis.
                    float v0 = (frame + (1 - (b1 - b) / TILE)) / FRAMES;
                    // v1 is the bottom of the frame, so a clipped panel shows the lower part of
                    // the frame: a 1-high panel maps its bottom third.
                    float v1 = (frame + 1f) / FRAMES;
                    quad(vc, last, alongZ, a, b, a1, b1, u0, v0, u1, v1);
                }
            }
        });
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, boolean alongZ,
                             float a0, float b0, float a1, float b1, float u0, float v0, float u1, float v1) {
        // Bottom-left, bottom-right, top-right, top-left; the bottom edge takes v1 and the top v0.
        vertex(vc, pose, alongZ, a0, b0, u0, v1);
        vertex(vc, pose, alongZ, a1, b0, u1, v1);
        vertex(vc, pose, alongZ, a1, b1, u1, v0);
        vertex(vc, pose, alongZ, a0, b1, u0, v0);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, boolean alongZ,
                               float a, float b, float u, float v) {
        // The plane sits mid-block across the thin dimension, in coordinates relative to the
        // origin block.
        float x = alongZ ? 0.5f : a;
        float z = alongZ ? a : 0.5f;
        vc.addVertex(pose, x, b, z)
                .setColor(255, 255, 255, ALPHA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, alongZ ? 1f : 0f, 0f, alongZ ? 0f : 1f);
    }

    /** The wall spans many blocks, so it draws even when its origin is off screen. */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 128;
    }
}
