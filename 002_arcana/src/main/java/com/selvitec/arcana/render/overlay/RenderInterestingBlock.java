package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Box outlines around blocks. The projector renderers draw them as locators, and while the
 * INTERESTING_BLOCK effect lasts the block the player's familiar reported is outlined, visible
 * through walls.
 */
public class RenderInterestingBlock {
    /**
     * The colour of the interesting block effect itself.
     */
    private static final int R = 150, G = 150, B = 255;

    /**
     * Refreshed every client tick from the player's arcana; empty when there is nothing to show.
     */
    public static final List<BlockPos> interestingBlocks = new ArrayList<>();

    public static void clearInterestingBlocks() {
        interestingBlocks.clear();
    }

    /**
     * Takes the familiar's reported block from the player's arcana while the effect lasts, and
     * drops it as soon as the effect is gone.
     */
    public static void updateInterestingBlocks() {
        interestingBlocks.clear();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !player.hasEffect(ModEffects.INTERESTING_BLOCK.getDelegate())) {
            return;
        }
        IArcana arcana = Utils.getPlayerArcana(player);
        if (arcana != null && arcana.getFamiliarInterestingBlock() != null) {
            interestingBlocks.add(arcana.getFamiliarInterestingBlock());
        }
    }

    /**
     * poseStack is the level's view pose with the camera at the origin.
     */
    public static void interestingBlockOverlay(PoseStack poseStack, float partial) {
        if (interestingBlocks.isEmpty()) {
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        RenderType type = ArcaneCircleRenderType.wrapNoDepthLayer(
                ArcaneCircleRenderType.createHollowSquareRenderType(RenderUtils.beam, 1, false));
        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        poseStack.pushPose();
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        for (BlockPos pos : interestingBlocks) {
            renderBox(poseStack, new RenderBufferWrapper.MultiBufferSourceWrapper(buffer), type,
                    pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1,
                    R, G, B, 255, true, 0.002F, 0.03F);
        }
        poseStack.popPose();
        buffer.endBatch(type);
    }

    public static void renderBoxQuads(PoseStack poseStack, SubmitNodeCollector collector,
                                      float x1, float y1, float z1, float x2, float y2, float z2,
                                      int r, int g, int b, int a, boolean hollow, float grow, float thickness) {
        renderBox(poseStack, new RenderBufferWrapper.SubmitNodeCollectorWrapper(collector), boxType(),
                x1, y1, z1, x2, y2, z2, r, g, b, a, hollow, grow, thickness);
    }

    public static void renderBoxQuads(PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                      float x1, float y1, float z1, float x2, float y2, float z2,
                                      int r, int g, int b, int a, boolean hollow, float grow, float thickness) {
        RenderType type = boxType();
        renderBox(poseStack, new RenderBufferWrapper.MultiBufferSourceWrapper(buffer), type,
                x1, y1, z1, x2, y2, z2, r, g, b, a, hollow, grow, thickness);
        buffer.endBatch(type);
    }

    private static RenderType boxType() {
        return ArcaneCircleRenderType.createHollowSquareRenderType(RenderUtils.beam, 0, false);
    }

    /**
     * The box runs from (x1, y1, z1) to (x2, y2, z2), grown by grow on every side so it does not
     * flicker against the block's own faces. Hollow draws on each face a frame whose bars are
     * thickness wide; otherwise each face is filled. Colours are 0..255.
     */
    private static void renderBox(PoseStack poseStack, RenderBufferWrapper buffer, RenderType type,
                                  float x1, float y1, float z1, float x2, float y2, float z2,
                                  int r, int g, int b, int a, boolean hollow, float grow, float thickness) {
        float minX = Math.min(x1, x2) - grow, minY = Math.min(y1, y2) - grow, minZ = Math.min(z1, z2) - grow;
        float maxX = Math.max(x1, x2) + grow, maxY = Math.max(y1, y2) + grow, maxZ = Math.max(z1, z2) + grow;
        float[] rgba = {r / 255f, g / 255f, b / 255f, a / 255f};
        buffer.submit(poseStack, type, (pose, consumer) -> {
            Matrix4f m = pose.pose();
            float dx = maxX - minX, dy = maxY - minY, dz = maxZ - minZ;
            // Each face: a corner and its two edges.
            face(consumer, m, rgba, hollow, thickness, minX, minY, minZ, dx, 0, 0, 0, 0, dz);
            face(consumer, m, rgba, hollow, thickness, minX, maxY, minZ, dx, 0, 0, 0, 0, dz);
            face(consumer, m, rgba, hollow, thickness, minX, minY, minZ, dx, 0, 0, 0, dy, 0);
            face(consumer, m, rgba, hollow, thickness, minX, minY, maxZ, dx, 0, 0, 0, dy, 0);
            face(consumer, m, rgba, hollow, thickness, minX, minY, minZ, 0, 0, dz, 0, dy, 0);
            face(consumer, m, rgba, hollow, thickness, maxX, minY, minZ, 0, 0, dz, 0, dy, 0);
        });
    }

    /**
     * Writes the face spanned from (ox, oy, oz) by the edges u and v, either whole or as four
     * bars along its border.
     */
    private static void face(VertexConsumer consumer, Matrix4f m, float[] rgba, boolean hollow, float thickness,
                             float ox, float oy, float oz,
                             float ux, float uy, float uz, float vx, float vy, float vz) {
        if (!hollow) {
            quad(consumer, m, rgba, ox, oy, oz, ux, uy, uz, vx, vy, vz, 0, 1, 0, 1);
            return;
        }
        float lu = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
        float lv = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Bars never cross the middle of the face, however thick they are asked to be.
        float tu = lu == 0 ? 0 : Math.min(0.5f, thickness / lu);
        float tv = lv == 0 ? 0 : Math.min(0.5f, thickness / lv);
        quad(consumer, m, rgba, ox, oy, oz, ux, uy, uz, vx, vy, vz, 0, 1, 0, tv);
        quad(consumer, m, rgba, ox, oy, oz, ux, uy, uz, vx, vy, vz, 0, 1, 1 - tv, 1);
        quad(consumer, m, rgba, ox, oy, oz, ux, uy, uz, vx, vy, vz, 0, tu, tv, 1 - tv);
        quad(consumer, m, rgba, ox, oy, oz, ux, uy, uz, vx, vy, vz, 1 - tu, 1, tv, 1 - tv);
    }

    /**
     * The part of the face between the fractions u0..u1 along u and v0..v1 along v.
     */
    private static void quad(VertexConsumer consumer, Matrix4f m, float[] rgba,
                             float ox, float oy, float oz,
                             float ux, float uy, float uz, float vx, float vy, float vz,
                             float u0, float u1, float v0, float v1) {
        vertex(consumer, m, rgba, ox + ux * u0 + vx * v0, oy + uy * u0 + vy * v0, oz + uz * u0 + vz * v0, 0, 0);
        vertex(consumer, m, rgba, ox + ux * u0 + vx * v1, oy + uy * u0 + vy * v1, oz + uz * u0 + vz * v1, 0, 1);
        vertex(consumer, m, rgba, ox + ux * u1 + vx * v1, oy + uy * u1 + vy * v1, oz + uz * u1 + vz * v1, 1, 1);
        vertex(consumer, m, rgba, ox + ux * u1 + vx * v0, oy + uy * u1 + vy * v0, oz + uz * u1 + vz * v0, 1, 0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, float[] rgba, float x, float y, float z, float u, float v) {
        consumer.addVertex(m, x, y, z).setColor(rgba[0], rgba[1], rgba[2], rgba[3]).setUv(u, v).setUv2(240, 240);
    }
}
