/*
 * Hands out vertex consumers that only record; each recording is given to the collector as a
 * custom geometry node and replayed onto the real consumer when that node is drawn. With a null
 * collector the recording is still returned but never drawn.
 */
package com.selvitec.arcana.platform.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Buffer source that records the vertices written to it and submits them as custom geometry to a
 * {@link SubmitNodeCollector}.
 */
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(SubmitNodeCollector collector) {
        return new BufferSource(collector);
    }

    class BufferSource implements MultiBufferSource {

        private static final PoseStack IDENTITY = new PoseStack();
        private final SubmitNodeCollector collector;

        public BufferSource(SubmitNodeCollector collector) {
            this.collector = collector;
        }

        /**
         * Nothing is flushed here; drawing is left to the collector, so the endBatch methods do
         * nothing.
         */
        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }

        public void endLastBatch() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Each call makes a new recording, so two getBuffer calls for one render type submit
            // two separate nodes.
            RecordingVertexConsumer recording = new RecordingVertexConsumer();
            if (collector != null) {
                // The node reads the recording only when it runs, so vertices written after
                // getBuffer returns are still drawn.
                collector.submitCustomGeometry(IDENTITY, renderType, (pose, current) -> recording.replay(current));
            }
            return recording;
        }
    }
}
