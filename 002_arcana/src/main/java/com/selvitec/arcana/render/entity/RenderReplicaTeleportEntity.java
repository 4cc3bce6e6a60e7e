/*
 * Draws the replica teleport circle as one flat textured quad in the XZ plane. It takes its colour
 * and size from the entity. renderReplica pushes a pose, moves to (x, y, z), scales the unit quad,
 * writes its four vertices, flushes the batch and pops the pose. The submit override adds nothing
 * beyond the superclass, so drawing happens only through renderReplica.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderReplicaTeleportEntity extends EntityRenderer<ReplicaTeleportArcaneCircleEntity, DummyEntityRenderState> {

    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    /**
     * The scope string is passed along with the texture to create this renderer's circle render
     * type.
     */
    private static final String BUILTIN_TEXT_SCOPE = "replica_teleport_arcane_circle_builtin_text";

    public RenderReplicaTeleportEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void renderReplica(ReplicaTeleportArcaneCircleEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks) {
        matrix.pushPose();
        matrix.translate(x, y, z);

        // Indices 0 to 3 are read as red, green, blue and alpha, so the array needs at least four
        // entries.
        float[] rgba = entity.getColors();
        // The unit quad is scaled by twice the circle size: a circle size of 3 gives a quad 6
        // units wide.
        float size = entity.getCircleSize() * 2;
        float r = rgba[0];
        float g = rgba[1];
        float b = rgba[2];
        float a = rgba[3];

        // Full lightmap values keep the circle at full brightness whatever the world lighting.
        int lightmapX = 240;
        int lightmapY = 240;

        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        // Unlike the smite renderer, this render type is used without wrapCullLayer.
        RenderType type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE,
                arcane_circle,
                0,
                false
        );
        VertexConsumer bb = buffer.getBuffer(type);

        // Scaling after the translation changes the quad's size but not its position.
        matrix.scale(size, size, size);
        Matrix4f m = matrix.last().pose();

        bb.addVertex(m, -0.5F, 0.0F, -0.5F).setColor(r, g, b, a).setUv(0.0F, 0.0F).setUv2(lightmapX, lightmapY);
        bb.addVertex(m, -0.5F, 0.0F, 0.5F).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0F, 0.5F).setColor(r, g, b, a).setUv(1.0F, 1.0F).setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0F, -0.5F).setColor(r, g, b, a).setUv(1.0F, 0.0F).setUv2(lightmapX, lightmapY);

        // The batch is flushed before the pose is popped, so the caller's pose and buffers return
        // to how they were.
        buffer.endBatch(type);
        matrix.popPose();
    }

}
