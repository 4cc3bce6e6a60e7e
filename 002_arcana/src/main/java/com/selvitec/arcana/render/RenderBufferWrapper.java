/*
 * Lets drawing code hand one callback to either of two vertex sinks. A SubmitNodeCollector
 * receives the callback as custom geometry, while a MultiBufferSource runs it at once on the
 * buffer for the render type, using the stack's current pose. Callers submit first, then call
 * endBatch, which only does work on the buffer-source path.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface RenderBufferWrapper {
    void submit(
            PoseStack poseStack,
            RenderType renderType,
            BiConsumer<PoseStack.Pose, VertexConsumer> consumer
    );

    void endBatch(RenderType type);

    class SubmitNodeCollectorWrapper implements RenderBufferWrapper {
        private final SubmitNodeCollector collector;

        public SubmitNodeCollectorWrapper(SubmitNodeCollector collector) {
            this.collector = collector;
        }

        /**
         * Passes the callback through as a method reference, adapting the BiConsumer to the
         * collector's callback type.
         */
        @Override
        public void submit(
                PoseStack poseStack,
                RenderType renderType,
                BiConsumer<PoseStack.Pose, VertexConsumer> consumer
        ) {
            collector.submitCustomGeometry(
                    poseStack,
                    renderType,
                    consumer::accept
            );
        }

        @Override
        public void endBatch(RenderType type) {
            // SubmitNodeCollector handles batching/render submission itself.
        }
    }

    class MultiBufferSourceWrapper implements RenderBufferWrapper {
        private final MultiBufferSource source;

        public MultiBufferSourceWrapper(MultiBufferSource source) {
            this.source = source;
        }

        @Override
        public void submit(
                PoseStack poseStack,
                RenderType renderType,
                BiConsumer<PoseStack.Pose, VertexConsumer> consumer
        ) {
            // The callback runs during submit, so it sees the pose on top of the stack at this
            // moment.
            VertexConsumer buffer = source.getBuffer(renderType);

            consumer.accept(poseStack.last(), buffer);
        }

        @Override
        public void endBatch(RenderType type) {
            // Only a BufferSource can be flushed; any other MultiBufferSource makes endBatch do
            // nothing.
            if (source instanceof MultiBufferSource.BufferSource bufferSource) {
                bufferSource.endBatch(type);
            }
        }
    }
}
