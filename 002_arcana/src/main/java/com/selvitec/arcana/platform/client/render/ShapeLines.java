/*
 * Walks every edge of a VoxelShape and emits it as a two-vertex line segment, offset by x, y, z
 * and placed through the top pose of the stack, with one color and width for all edges.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Renders {@link VoxelShape} outlines as line segments.
 */
public final class ShapeLines {

    private ShapeLines() {
    }

    public static void renderShape(PoseStack poseStack, VertexConsumer buffer, VoxelShape shape,
            double x, double y, double z, int color, float width) {
        PoseStack.Pose pose = poseStack.last();
        Vector3f normal = new Vector3f();

        shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
            // The normal is the edge's direction, so edge (0,0,0)-(0,1,0) gives (0,1,0); both
            // vertices share it, and the one vector is refilled for each edge.
            normal.set((float) (x2 - x1), (float) (y2 - y1), (float) (z2 - z1)).normalize();

            buffer.addVertex(pose, (float) (x1 + x), (float) (y1 + y), (float) (z1 + z))
                    .setColor(color)
                    .setNormal(pose, normal)
                    .setLineWidth(width);

            buffer.addVertex(pose, (float) (x2 + x), (float) (y2 + y), (float) (z2 + z))
                    .setColor(color)
                    .setNormal(pose, normal)
                    .setLineWidth(width);
        });
    }
}
