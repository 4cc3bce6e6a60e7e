// Stand-in for Minecraft's SubmitNodeCollector: takes what renderers submit for a frame, by draw order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);

    /** Writes geometry for a submitted node when the frame is drawn. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    default void submitQuadParticleGroup(net.minecraft.client.renderer.state.level.QuadParticleRenderState particles) {
    }

    default void submitGizmoPrimitives(net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives.Group primitives,
                                       net.minecraft.client.renderer.state.level.CameraRenderState camera, boolean primary) {
    }
}
